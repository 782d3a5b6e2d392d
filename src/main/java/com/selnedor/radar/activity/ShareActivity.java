package com.selnedor.radar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedor.radar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture whose path arrives in the "pathPicture" extra and lets the user share it.
 */
public class ShareActivity extends BaseActivity
{

	private ImageView pictureView 		= null;
	private String picturePath 			= null;
	private RelativeLayout bodyLayout 	= null;
	private RelativeLayout shareLayout 	= null;
	private File imageFile 				= null;
	private final String className 		= getClass().getSimpleName();

	public void shareImage()
	{
		// imageFile stays null when no path was passed, and then sharing does nothing.
		if(imageFile != null)
		{
			Uri uri = FileProvider.getUriForFile(this, "com.selnedor.radar.provider", imageFile);
	        Intent shareIntent = ShareCompat.IntentBuilder.from(this).setType("image/*").setChooserTitle(getString(R.string.share_popup_message)).setStream(uri).createChooserIntent();
	        startActivity(shareIntent);
		}
	}

	/**
	 * Unlike BaseActivity, a press made while backPressEnabled is false is used up re-enabling it,
	 * so the next press leaves.
	 */
	@Override
	public void onBackPressed()
	{
		if(finishRequested)
		{
			sendFinishAllBroadcast();
		}
		else
		{
			if(backPressEnabled)
			{
				super.onBackPressed();
				overridePendingTransition(R.anim.animation_leave_enter, R.anim.animation_leave_leave);
			}
			else
			{
				backPressEnabled = true;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Only the share area acts here. Clicks on the body fall through.
		switch(view.getId())
		{
			case R.id.relativelayout_share:
				shareImage();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// Get views from layout
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kingthings_Trypewriter_2.ttf");
		((TextView)(findViewById(R.id.share_textview))).setTypeface(typeface);
		pictureView = findViewById(R.id.activity_share_imageView_picture);
		bodyLayout = findViewById(R.id.relativelayout_body);
		bodyLayout.setOnClickListener(this);

		// Extract path from previous intent
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			picturePath = extras.getString("pathPicture");
		}

		// Get share layout
		shareLayout = findViewById(R.id.relativelayout_share);
		shareLayout.setOnClickListener(this);

		if(picturePath != null)
		{
			// The path is absolute, so "file://" plus the path gives a file URI.
			ImageLoader.getInstance().displayImage("file://"+picturePath, pictureView);
			File file = new File(picturePath);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imageFile = file;
			// A missing or undecodable file is not rewritten; sharing uses it as it stands.
			if (bitmap == null)
				return;
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// Compress image to lower quality scale 1 - 100
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			try {
			    // Replaces the original file with the JPEG at quality 90, so each opening
			    // recompresses it again. The JPEG is written beside it first, so a failed write is
			    // only logged and sharing then uses the original file as it stands.
			    File temp = new File(picturePath + ".tmp");
			    FileOutputStream fo = new FileOutputStream(temp);
			    try {
			        fo.write(baos.toByteArray());
			    } finally {
			        fo.close();
			    }
			    temp.renameTo(file);
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
	}
}
