/*
 * Runs the camera preview on its own background thread and feeds each frame to native image
 * processing whose three results update the ghost's position. The SurfaceHolder callbacks open the
 * camera, pick a preview size and start the preview, all posted to one handler so they run in
 * order. Each NV21 frame is turned into a rotated grey image, analysed natively and drawn into the
 * ImageView, and its results go to the observer on the main thread. Once the size is known, grey
 * copies of three sets of ghost drawables are loaded into native code in the background, and a
 * requested frame can be saved as a JPEG and shared.
 */
package com.selnedor.radar.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.R;
import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.activity.ShareActivity;
import com.selnedor.radar.c.StringResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ManagerCamera implements
        Camera.PreviewCallback,
        SurfaceHolder.Callback
{
    /**
     * Shared by every instance; each new CameraThread replaces it, and all surface callbacks post
     * their camera work here.
     */
    private static Handler cameraHandler;
    /**
     * Handler on the main looper, used for view updates coming from the camera thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when opening the camera throws or no preview size is found; surfaceChanged then only
     * shows an error toast.
     */
    public boolean cameraFailed = false;
    private Camera camera = null;
    /**
     * Filled in surfaceChanged; frames are processed only when this equals ImageFormat.NV21.
     */
    private int previewFormat;
    private ImageView imageView = null;
    private Camera.Size previewSize;
    /**
     * Output bitmap reused for every frame, sized height × width to match the rotated image.
     */
    private Bitmap bitmap = null;
    private int[] pixels = null;
    private byte[] frameData = null;
    /**
     * Guards onPreviewFrame so that a frame arriving mid-processing is skipped rather than queued.
     */
    private boolean processing = false;

    private File pictureFile;
    /**
     * Set through setShareRequested and consumed by the next processed frame, which is then saved.
     */
    private boolean shareRequested = false;
    private Point screenSize = null;

    private GhostObserver observer = null;
    private final String tag;

    /**
     * Native analysis of a grey frame given by its Mat address; onPreviewFrame reads three values
     * from the result.
     */
    public native double[] ImageProcessing(int width, int height, long ImagePtr);

    private native void setMatGhostMan(long ImagePtr);

    private native void setMatGhostWoman(long ImagePtr);

    private native void setMatGhostOther(long ImagePtr);

    public ManagerCamera(ImageView imageView, Point screenSize, GhostObserver observer)
    {
        // Starts the camera thread and sets the static cameraHandler before this object can
        // receive any surface callback.
        new CameraThread();

        this.imageView = imageView;
        this.screenSize = screenSize;
        this.observer = observer;

        tag = getClass().getSimpleName();
    }

    public void onCleanup()
    {
    }

    /**
     * Loads clone_man_0 to clone_man_11 by name and scales each to a square of half the preview
     * width (160 × 160 for a 320-wide preview). Each is converted from RGBA to one grey channel
     * and its Mat's native address passed to native code. previewSize must already be chosen.
     */
    public void loadManGhostMats(Camera.Size previewSize)
    {
        for (int i = 0; i < 12; ++i)
        {
            int id = MyApplication.getAppContext().getResources().getIdentifier("clone_man_" + i, "drawable", MyApplication.getAppContext().getPackageName());
            Bitmap decodedBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), id);
            Bitmap bm = Bitmap.createScaledBitmap(decodedBitmap, previewSize.width / 2, previewSize.width / 2, true);
            Mat clone = new Mat(bm.getWidth(), bm.getHeight(), CvType.CV_8UC1);
            Utils.bitmapToMat(bm, clone);
            Imgproc.cvtColor(clone, clone, Imgproc.COLOR_RGBA2GRAY, 4);
            setMatGhostMan(clone.getNativeObjAddr());
        }
    }

    public void loadWomanGhostMats(Camera.Size previewSize)
    {
        // Same steps as loadManGhostMats for clone_girl_0 to clone_girl_8.
        for (int i = 0; i < 9; ++i)
        {
            int id = MyApplication.getAppContext().getResources().getIdentifier("clone_girl_" + i, "drawable", MyApplication.getAppContext().getPackageName());
            Bitmap decodedBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), id);
            Bitmap bm = Bitmap.createScaledBitmap(decodedBitmap, previewSize.width / 2, previewSize.width / 2, true);
            Mat clone = new Mat(bm.getWidth(), bm.getHeight(), CvType.CV_8UC1);
            Utils.bitmapToMat(bm, clone);
            Imgproc.cvtColor(clone, clone, Imgproc.COLOR_RGBA2GRAY, 4);
            setMatGhostWoman(clone.getNativeObjAddr());
        }
    }

    public void loadShapeGhostMats(Camera.Size previewSize)
    {
        // Same steps for clone_shape_0 to clone_shape_14.
        for (int i = 0; i < 15; ++i)
        {
            int id = MyApplication.getAppContext().getResources().getIdentifier("clone_shape_" + i, "drawable", MyApplication.getAppContext().getPackageName());
            Bitmap decodedBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), id);
            Bitmap bm = Bitmap.createScaledBitmap(decodedBitmap, previewSize.width / 2, previewSize.width / 2, true);
            Mat clone = new Mat(bm.getWidth(), bm.getHeight(), CvType.CV_8UC1);
            Utils.bitmapToMat(bm, clone);
            Imgproc.cvtColor(clone, clone, Imgproc.COLOR_RGBA2GRAY, 4);
            setMatGhostOther(clone.getNativeObjAddr());
        }
    }

    /**
     * Turns the frame into a bitmap, writes it as a JPEG of quality 90 under the configured share
     * directory, then opens ShareActivity with the file path in the extra pathPicture.
     */
    public void savePicture(Mat mat)
    {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);

        File mediaStorage = Environment.getExternalStorageDirectory();
        Date date = new Date();
        DateFormat df = android.text.format.DateFormat.getDateFormat(observer);
        SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");
        String hours = sdf.format(date);

        File sendDir = new File(mediaStorage.getAbsolutePath() + StringResolver.resolveString("share_path_directory"));
        sendDir.mkdirs();
        // The locale date has its slashes swapped for dashes so it can sit in a file name,
        // followed by the time as HH_mm_ss.
        String name = StringResolver.resolveString("share_prefix_file") + df.format(date).replace("/", "-") + " - " + hours + ".jpg";
        pictureFile = new File(sendDir, name);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        // Write failures are only printed, and ShareActivity is then not started.
        try
        {
            FileOutputStream fos = new FileOutputStream(pictureFile);

            try
            {
                fos.write(stream.toByteArray());
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            return;
        }

        Intent share = new Intent(observer, ShareActivity.class);
        share.putExtra("pathPicture", pictureFile.getAbsolutePath());
        observer.startActivity(share);
        observer.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
    }

    public void setShareRequested(boolean state)
    {
        shareRequested = state;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera)
    {
        // Callbacks arrive on the camera thread, which opened the camera; frames in any other
        // format, or arriving while processing is set, are dropped.
        if (previewFormat == ImageFormat.NV21 && !processing)
        {
            frameData = bytes;
            processing = true;

            // An NV21 buffer starts with a full width × height luma plane, so this single-channel
            // Mat of that size takes just the grey image and not the colour data after it.
            Mat Yuv420sp = new Mat(previewSize.height, previewSize.width, CvType.CV_8UC1);
            Yuv420sp.put(0, 0, frameData);

            // Transposing and then mirroring around the vertical axis rotates the image 90°
            // clockwise, so a 320 × 240 preview becomes 240 wide and 320 tall.
            final Mat src = Yuv420sp.t();

            Core.flip(src, src, 1);

            observer.setCurrentTime(System.currentTimeMillis());

            // Width and height are passed in rotated order to match src.
            final double[] values = ImageProcessing(previewSize.height, previewSize.width, src.nativeObj);

            Utils.matToBitmap(src, bitmap);

            // The bitmap and the three result values reach the views on the main thread.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    imageView.setImageBitmap(bitmap);

                    observer.updateGhostPosition(values[0], values[1], values[2]);
                }
            });

            processing = false;

            // Saving happens on the camera thread before src is released, since savePicture reads
            // the same Mat.
            if(shareRequested)
            {
                shareRequested = false;

                savePicture(src);
            }

            Yuv420sp.release();
            src.release();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height)
    {
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The open step was posted earlier to the same handler, so by now it has either
                // set camera or flagged the failure.
                if (cameraFailed || camera == null)
                {
                    Toast.makeText(observer, "An error occured", Toast.LENGTH_SHORT).show();

                    return;
                }
                Camera.Parameters params = camera.getParameters();
                params.setPreviewSize(previewSize.width, previewSize.height);
                // Continuous video focus is used only if the camera lists it; otherwise the
                // default mode stays.
                List<String> FocusModes = params.getSupportedFocusModes();
                for (String focusMode : FocusModes)
                {
                    if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    {
                        params.setFocusMode(focusMode);
                    }
                }
                // Read back so that onPreviewFrame can check for NV21.
                previewFormat = params.getPreviewFormat();

                camera.setParameters(params);

                camera.startPreview();
            }
        });
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    camera = Camera.open();

                    Camera.Parameters params = camera.getParameters();

                    final List<Camera.Size> listPreviewSizes = params.getSupportedPreviewSizes();

                    previewSize = null;

                    if (previewSize == null)
                    {
                        // Pick the supported preview size whose width is closest to 320
                        for (Camera.Size size : listPreviewSizes)
                        {
                            // Strict < keeps the earlier size on a tie; for sizes 176, 352 and 640
                            // wide, 352 wins, being 32 away against 144 and 320.
                            if (previewSize == null || Math.abs(320 - size.width) < Math.abs(320 - previewSize.width))
                            {
                                previewSize = size;
                            }
                        }
                    }

                    if (previewSize == null)
                    {
                        // An empty size list leaves previewSize null and marks the camera as
                        // failed.
                        cameraFailed = true;
                    }
                }
                catch (Exception e)
                {
                    cameraFailed = true;
                }

                if (!cameraFailed)
                {
                    // Buffers are sized from the chosen preview size, so they exist only after it
                    // is picked; the bitmap takes the rotated dimensions.
                    pixels = new int[previewSize.width * previewSize.height];
                    bitmap = Bitmap.createBitmap(previewSize.height, previewSize.width, Bitmap.Config.ARGB_8888);

                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            observer.setupPreview(previewSize);
                        }
                    });

                    // Ghost image loading needs previewSize, so it starts only after the size is
                    // chosen.
                    new LoadGhostsTask().execute();

                    try
                    {
                        camera.setPreviewDisplay(holder);
                        // From here frames go to onPreviewFrame; if attaching the surface fails,
                        // the camera is released and cleared, which surfaceChanged then reports.
                        camera.setPreviewCallback(ManagerCamera.this);
                    }
                    catch (IOException e)
                    {
                        camera.release();
                        camera = null;
                    }

                    return;
                }

            }
        });
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (camera != null)
                {
                    // The callback is removed before stopping and releasing so no frame reaches
                    // this object once the camera is gone; nulling camera lets a later
                    // surfaceChanged detect it.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }

    /**
     * Loads the three sets of ghost images on an AsyncTask worker thread, reading the previewSize
     * set in surfaceCreated; onPostExecute goes through finishLoad to the default handling and
     * does nothing more.
     */
    public class LoadGhostsTask extends AsyncTask<Void, Void, Void>
    {
        protected Void loadAllGhosts(Void... args)
        {
            loadManGhostMats(previewSize);
            loadWomanGhostMats(previewSize);
            loadShapeGhostMats(previewSize);

            return null;
        }

        protected void finishLoad(Void result)
        {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void[] params)
        {
            return loadAllGhosts(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            finishLoad(result);
        }
    }


    /**
     * HandlerThread whose constructor starts the thread and publishes its looper's handler in
     * cameraHandler; getLooper waits until the looper is ready.
     */
    private static class CameraThread extends HandlerThread
    {
        CameraThread()
        {
            super("CameraManagerThread");
            start();
            cameraHandler = new Handler(getLooper());
        }
    }
}
