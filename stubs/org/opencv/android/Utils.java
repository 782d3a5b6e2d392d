package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android-only Utils class, which Debian's desktop OpenCV lacks. It copies
 * the pixels for real between a Bitmap and a Mat: bitmapToMat gives an RGBA 8UC4 Mat, and
 * matToBitmap takes an 8UC1 (grey) or 8UC4 (RGBA) Mat of the bitmap's size.
 */
public class Utils
{
	public static void bitmapToMat(Bitmap bmp, Mat mat)
	{
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++)
		{
			rgba[4 * i] = (byte) (pixels[i] >> 16);
			rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
			rgba[4 * i + 2] = (byte) pixels[i];
			rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp)
	{
		int w = mat.cols(), h = mat.rows(), channels = mat.channels();
		if (w != bmp.getWidth() || h != bmp.getHeight() || (channels != 1 && channels != 4))
			throw new IllegalArgumentException("Mat and Bitmap differ in size or the Mat is not 8UC1 or 8UC4");
		byte[] data = new byte[w * h * channels];
		mat.get(0, 0, data);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
		{
			if (channels == 1)
			{
				int g = data[i] & 0xff;
				pixels[i] = 0xff000000 | (g << 16) | (g << 8) | g;
			}
			else
			{
				int o = 4 * i;
				pixels[i] = ((data[o + 3] & 0xff) << 24) | ((data[o] & 0xff) << 16) | ((data[o + 1] & 0xff) << 8) | (data[o + 2] & 0xff);
			}
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
