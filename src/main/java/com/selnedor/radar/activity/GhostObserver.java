/*
 * Runs the ghost-radar screen: a camera image with a radar overlay, a sweeping needle, a ghost
 * blip and info and purchase controls, all built in code and sized from the screen width and
 * height. onCreate builds the static controls and asks for camera and storage permissions. After
 * the radar image is first measured, it places the radar and starts one Timer that runs the ghost
 * appearance task, the reschedule task and the needle-swing task. The photo button and the
 * permission callbacks lead to startCamera, and the purchase callbacks show dialogs. The pause,
 * resume and destroy hooks pair sensor registration, camera cleanup and timer shutdown.
 */
package com.selnedor.radar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.R;
import com.selnedor.radar.b.Ghost;
import com.selnedor.radar.c.AlertDialog2;
import com.selnedor.radar.c.StringResolver;
import com.selnedor.radar.d.InappDialog;
import com.selnedor.radar.d.InappManager;
import com.selnedor.radar.f.GhostFoundTask;
import com.selnedor.radar.f.GhostLostTask;
import com.selnedor.radar.f.GhostRescheduleTask;
import com.selnedor.radar.f.GhostSpeechTask;
import com.selnedor.radar.dialog.StartupDialog;
import com.selnedor.radar.manager.ManagerCamera;
import com.selnedor.radar.manager.ManagerSensor;
import com.selnedor.radar.manager.ManagerSound;

import java.util.Timer;
import java.util.TimerTask;

public class GhostObserver extends BaseActivity implements View.OnClickListener
{
	public FrameLayout frameBody;
	public RelativeLayout relativeBody;
	public ImageView radarImage;
	
	public RelativeLayout radarLayout;
	public ImageView radarNeedle;
	public ImageView photoButton;
	public ImageView ghostPoint;
	public ImageView leftArrow;
	public ImageView rightArrow;
	public RelativeLayout translateButton;
	public RelativeLayout infoLayout;
	
	public TextView infoLineOne;
	public TextView infoLineTwo;
	public TextView infoLineThree;
	public TextView inAppText;

	public ImageView needleImage;
	
	public ManagerSound soundManager;
	public static ManagerSensor sensor;
	public ManagerCamera cameraManager;
	public Ghost ghost;
	
	public Timer timer;
	public GhostFoundTask appearTask;
	public GhostRescheduleTask rescheduleTask;
	public GhostSpeechTask speechTask;
	public GhostLostTask lostTask;


	public native void ghostIsCreate();
	public native void ghostIsDead();
	public native void setCurrentTime(double time);
	public native void setBornDate(double date);
	public native void setDeathDate(double date);
	public native void setDistanceGhost(double distance);
	public native void setAngleGhost(double angle);
	public native void setTypeGhost(int type, int subtype);
	
	/**
	 * Bounds in degrees that RotationTask draws its random swing start from.
	 */
	public final double maxAngle = 30.0;
	public final double minAngle = -30.0;
	/**
	 * ghostVisible is true only while updateGhostPosition receives an alpha of exactly 1.0.
	 */
	public boolean isReady = false;
	public boolean ghostVisible = false;
	public boolean facingLeft = false;
	/**
	 * Once true, scheduleTasks schedules nothing; set when the activity is destroyed or restarted
	 * after a permission grant.
	 */
	public boolean restarting = false;

	//Timers (in ms)
	public double initialDelay = 15000;
	public double longDelay = 20000;
	/**
	 * The first appearance delay is drawn uniformly between minDelay and maxDelay, e.g. a random
	 * value of 0.4 gives 10000 + 0.4 * 5000 = 12000 ms.
	 */
	public double minDelay =	10000;
	public double maxDelay =	15000;
	/**
	 * Time for one full turn of the radar sweep in layoutRadar.
	 */
	public long animationDuration = 6000;
	public long scanPeriod = 6000;

	//Camera
	private ImageView cameraView = null;
	private int deniedCount = 0;
	/**
	 * Set only by hasPermissions and reset in onCreate; it decides whether onCreate stops early
	 * and whether a later grant restarts the activity.
	 */
	private boolean cameraDenied = false;


	/**
	 * Both paths end by marking a share as requested on the camera manager; after a runtime grant
	 * the flag is set 100 ms later on the main thread instead of at once.
	 */
	private void startCamera(boolean afterRationale)
	{
		if (afterRationale)
		{
			//Wait briefly after the permission was granted
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run() {
					cameraManager.setShareRequested(true);
				}
			},100);

		}
		else
		{
			cameraManager.setShareRequested(true);

		}
	}


	/**
	 * Builds a two-button dialog; only OK runs the callback, and Cancel just closes it.
	 */
	private void showMessage(String text, DialogInterface.OnClickListener callback)
	{
		AlertDialog ad = new AlertDialog
				.Builder(this)
				.setMessage(text)
				.setPositiveButton(getResources().getString(R.string.ok_button), callback)
				.setNegativeButton(getResources().getString(R.string.cancel_button), null)
				.create();
		ad.show();
	}


	private void scheduleTasks()
	{
		// Uniform in [minDelay, maxDelay), cast to whole milliseconds when scheduled.
		double delay = (minDelay + (Math.random() * (maxDelay - minDelay)));

		// All three tasks share the single timer thread; the rotation task repeats every 50 ms
		// until timer.cancel in onDestroy.
		if (!restarting)
			timer.schedule( appearTask = new GhostFoundTask(this), (long) delay);
		if (!restarting)
			timer.schedule( rescheduleTask = new GhostRescheduleTask(this), 0);
		if (!restarting)
			timer.schedule( new RotationTask(), 0, 50);
	}

	/**
	 * Swings needleImage by one degree per 50 ms tick. Each tick runs on the timer thread and
	 * posts the rotation to the Handler created with the task, which is the main thread because
	 * scheduleTasks runs from a layout callback.
	 */
	class RotationTask extends TimerTask {
		/**
		 * The inner term lies in [-30, 30), and scaling it by a second random number gives a value
		 * strictly between -30 and 30, which is negated and truncated to whole degrees.
		 */
		int startAngle = -(int)(Math.random() * (minAngle + (Math.random() * (maxAngle - minAngle))));
		int currentAngle = startAngle;

		int angleRange = -startAngle;

		Handler handler = new Handler();

		@Override
		public void run() {
			// Example: with startAngle -12 the needle shows -11, -10 ... 12 (24 ticks, about 1.2
			// s), then a new start is drawn.
			if (currentAngle >= angleRange) {
				startAngle = -(int)(Math.random() * (minAngle + (Math.random() * (maxAngle - minAngle))));
				currentAngle = startAngle;
				angleRange = -startAngle;
			}

			currentAngle++;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ( needleImage != null)
						needleImage.setRotation(currentAngle);
				}
			});
		}
	}

	/**
	 * Places the blip from polar input, with angle in radians. The offset from the radar center is
	 * progress * size * 2.5 / 60 along (cos, sin) of -angle - pi/2, so angle 0 points straight up
	 * and progress 24 reaches the layout edge. Example: a 500 px layout with progress 12 and angle
	 * 0 puts the blip center 250 * 0.5 = 125 px above center. A positive angle gives an x offset
	 * of -sin(angle), to the left.
	 */
	public void updateGhostPosition(double progress, double angle, double alpha) {
		ghostVisible = alpha == 1.0;

		if (radarLayout != null) {
			float centerX = radarLayout.getWidth() / 2.0f;
			float centerY = radarLayout.getHeight() / 2.0f;

			// Subtracting half the blip size centers the image on the computed point rather than
			// putting its corner there.
			ghostPoint.setX(centerX + (float)(progress * radarLayout.getWidth() * 2.5 / 60.0 * Math.cos(-angle - Math.PI / 2d)) - (ghostPoint.getWidth() / 2.0f));
			ghostPoint.setY(centerY + (float)(progress * radarLayout.getHeight() * 2.5 / 60.0 * Math.sin(-angle - Math.PI / 2d)) - (ghostPoint.getHeight() / 2.0f));

			facingLeft = angle <= 0d;
		}
	}
	
	/**
	 * Y is the bottom edge of the radar image in parent coordinates. It adds two identical
	 * transparent squares to frameBody, one holding the rotating sweep and one holding the ghost
	 * blip, added later so it draws on top. It also adds the dial needle and the photo button.
	 * Example: width 1080 gives an image height of 627.05, a square side of about 501 px and a
	 * blip side of about 200 px.
	 */
	public void layoutRadar(float Y)
	{
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float height = size.y;
		float width = size.x;
		// Same 0.57875 height ratio that layoutControls gives the radar image, plus its 2 px.
		float radarImageHeight = 0.57875f * width + 2.0f;
		float radarImageWidth = width;	

		RelativeLayout radar = new RelativeLayout(this);
		radar.setBackgroundColor(Color.TRANSPARENT);
		
		radarNeedle = new ImageView(this);
		radarNeedle.setBackgroundColor(Color.TRANSPARENT);
		radarNeedle.setBackgroundResource(R.drawable.radar_needle);
		
		frameBody.addView(radar); 
		radar.getLayoutParams().height = (int)(0.79913604f * radarImageHeight);
		radar.getLayoutParams().width = (int)(0.79913604f * radarImageHeight);
		radar.setX((radarImageWidth / 2.0f) - ((0.79913604f * radarImageHeight) / 2.0f));
		// Centers the square 0.473 * radarImageHeight above the bottom of the radar image.
		radar.setY( Y - (int)Math.round(radarImageHeight * 0.473) - (int)((0.79913604f * radarImageHeight) / 2.0f));
		radar.addView(radarNeedle);
		
		radarNeedle.getLayoutParams().height = (int)(0.79913604f * radarImageHeight);
		radarNeedle.getLayoutParams().width = (int)(0.79913604f * radarImageHeight);
		// Pivot at half the square side, so the sweep turns about the center of its square.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, (0.79913604f * radarImageHeight) / 2.0f,  (0.79913604f * radarImageHeight) / 2.0f);
	    anim.setInterpolator( new LinearInterpolator());
	    // Runs indefinitely at a constant speed, one turn per animationDuration.
	    anim.setRepeatCount( Animation.INFINITE );
	    anim.setDuration(animationDuration);

	    radarNeedle.startAnimation(anim);
	    
	    radarLayout = new RelativeLayout(this);
		radarLayout.setBackgroundColor(Color.TRANSPARENT);
		
		frameBody.addView(radarLayout); 
		radarLayout.getLayoutParams().height = (int)(0.79913604f * radarImageHeight);
		radarLayout.getLayoutParams().width = (int)(0.79913604f * radarImageHeight);
		radarLayout.setX((radarImageWidth / 2.0f) - ((0.79913604f * radarImageHeight) / 2.0f));
		radarLayout.setY( Y - (int)Math.round(radarImageHeight * 0.473) - (int)((0.79913604f * radarImageHeight) / 2.0f));
		
		ghostPoint = new ImageView(this);
		ghostPoint.setImageResource(R.drawable.ghost_point);
		ghostPoint.setBackgroundColor(Color.TRANSPARENT);
		radarLayout.addView(ghostPoint);
		ghostPoint.getLayoutParams().height = (int)((0.79913604f * radarImageHeight) / 2.5f);
		ghostPoint.getLayoutParams().width = (int)((0.79913604f * radarImageHeight) / 2.5f);
		
		needleImage = new ImageView(this);
		needleImage.setBackgroundColor(Color.TRANSPARENT);
		needleImage.setImageResource(R.drawable.needle);
		frameBody.addView(needleImage);
		
		// Needle is height/24 wide and 5.5 times that tall.
		needleImage.getLayoutParams().height = (int)(5.5f * (height / 24.0f));
		needleImage.getLayoutParams().width = (int)(height / 24.0f);
		needleImage.setX(width * 0.15f + 5.0f - (height / 24.0f)/ 2.0f);
		needleImage.setY(Y - 5.0f - 0.30669546f * radarImageHeight);
		
		// Positioned width/25 from the right edge with side width/5; for width 1080 that is a 216
		// px button at x 820.8.
		ImageView photoButton = new ImageView(this);
		photoButton.setBackgroundColor(Color.TRANSPARENT);
		photoButton.setImageResource(R.drawable.camera);
		photoButton.setOnClickListener(this);
		// The tag is what onClick matches to start the photo flow.
		photoButton.setTag("TakePicture");
		frameBody.addView(photoButton);
		
		photoButton.getLayoutParams().height = (int)(width / 5.0f);
		photoButton.getLayoutParams().width = (int)(width / 5.0f);
		
		photoButton.setX(width - (width / 5.0f) - (width / 25.0f));
		photoButton.setY((Y * 0.9f) - (width / 5.0f) / 2.0f);
		
		// The blip starts hidden; updateGhostPosition moves it but does not change its visibility.
		ghostPoint.setVisibility(View.GONE);
	}


	/**
	 * Makes the camera view 10% wider than the screen and shifts it left by half the extra, so
	 * both sides overflow equally: width 1080 gives 1188 px at x -54.
	 */
	public void setupPreview(Camera.Size size)
	{
		//widen the preview by 10% and center it horizontally
		Display display = this.getWindowManager().getDefaultDisplay();
		Point screen = new Point();
		display.getSize(screen);
		float screenWidth = screen.x;
		float marginX = (screenWidth * 1.1f) - screenWidth;
		marginX = marginX / 2.0f;

		cameraView.getLayoutParams().width = (int) (screenWidth * 1.1f);
		cameraView.setX(-marginX);

		// Without an active premium state, taps on the camera image go to onClick as well.
		if (!InappManager.isPremiumActive)
			cameraView.setOnClickListener(this);
	}
	
	/**
	 * Builds the overlay controls that do not depend on the radar position, all sized from the
	 * screen width, and leaves them hidden until other code shows them.
	 */
	public void layoutControls()
	{
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float height = size.y;
		float width = size.x;
		float radarImageHeight = 0.57875f * width;
		float radarImageWidth = width;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)radarImage.getLayoutParams();
		// The image spans the full width with height 0.57875 * width + 2 px, pinned to the bottom
		// of its parent.
		params.height = (int)(radarImageHeight + 2);
		params.width = (int)radarImageWidth;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radarImage.setLayoutParams(params);
		radarImage.setAdjustViewBounds(true);
		
		leftArrow = new ImageView(this);
		leftArrow.setBackgroundColor(Color.TRANSPARENT);
		leftArrow.setImageResource(R.drawable.left_arrow);
		frameBody.addView(leftArrow); 
		leftArrow.getLayoutParams().height = (int)(0.6269841f * (width / 4.0f));
		leftArrow.getLayoutParams().width = (int)(width / 4.0f);
		leftArrow.setX(width * 0.03f);
		// Both arrows are vertically centered on the screen, 3% of the width in from their side.
		leftArrow.setY((height / 2.0f) - ((0.6269841f * (width / 4.0f)) / 2.0f));

		
		rightArrow = new ImageView(this);
		rightArrow.setBackgroundColor(Color.TRANSPARENT);
		rightArrow.setImageResource(R.drawable.right_arrow);
		frameBody.addView(rightArrow); 
		rightArrow.getLayoutParams().height = (int)(0.6269841f * (width / 4.0f));
		rightArrow.getLayoutParams().width = (int)(width / 4.0f);
		rightArrow.setX((width * 0.97f) - (width / 4.0f));
		rightArrow.setY((height / 2.0f) - ((0.6269841f * (width / 4.0f)) / 2.0f));
		
		translateButton = new RelativeLayout(this);
		// The tag routes taps on this button to the purchase dialog in onClick.
		translateButton.setTag("Traduction");
		translateButton.setOnClickListener(this);
		frameBody.addView(translateButton); 
		translateButton.getLayoutParams().height = (int)(0.28668943f * (width / 2.0f));
		translateButton.getLayoutParams().width = (int)(width / 2.0f);
		// Half the screen wide and centered, with its top at 55% of the screen height.
		translateButton.setX( (width - (width / 2.0f)) / 2.0f);
		translateButton.setY(height * 0.55f);
		translateButton.setBackgroundColor(Color.TRANSPARENT);

		ImageView buttonImage = new ImageView(this);
		buttonImage.setImageResource(R.drawable.bouton_translate);
		buttonImage.setBackgroundColor(Color.TRANSPARENT);
		translateButton.addView(buttonImage);

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)buttonImage.getLayoutParams();
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
		imageParams.height = (int)(0.28668943f * (width / 2.0f));
		imageParams.width = (int) (width / 2.0f);
		buttonImage.setLayoutParams(imageParams);
		
		RelativeLayout.LayoutParams textParams;
		textParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		TextView translateText = new TextView(this);
		translateText.setText(StringResolver.resolveString("ghostobserver_translate"));
		translateText.setLayoutParams(textParams);
		translateText.setGravity(Gravity.CENTER);
		translateText.setBackgroundColor(Color.TRANSPARENT);
		translateText.setTextColor(Color.GREEN);
		translateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		translateButton.addView(translateText);
		
		infoLayout = new RelativeLayout(this);
		infoLayout.setBackgroundColor(Color.TRANSPARENT);
		frameBody.addView(infoLayout); 
		// The info bar height is 0.14666666 of the width, e.g. 158 px at width 1080.
		infoLayout.getLayoutParams().height = (int)(width * 0.14666666f);
		infoLayout.getLayoutParams().width = (int)width;
		infoLayout.setX(0);
		infoLayout.setY(0);

		ImageView infoImage = new ImageView(this);
		infoImage.setBackgroundColor(Color.TRANSPARENT);
		infoImage.setImageResource(R.drawable.spirit_info_new);
		infoImage.setAdjustViewBounds(true);
		infoLayout.addView(infoImage);
		infoImage.getLayoutParams().height = (int)(width * 0.14666666f);
		infoImage.getLayoutParams().width = (int)width;
		
		LinearLayout infoTextLayout = new LinearLayout(this);
		infoTextLayout.setOrientation(LinearLayout.HORIZONTAL);
	    	infoTextLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		infoParams.weight = 1.0f;
		// The three text lines share this one params object, so weight 1 gives each an equal third
		// of the row.
		infoParams.setMargins(15, (int)((width * 0.14666666f) / 8.0f), 10, 0);
		
		infoLineOne = new TextView(this);
		infoLineOne.setTypeface(Typeface.MONOSPACE);
		infoLineOne.setBackgroundColor(Color.TRANSPARENT);
		infoLineOne.setTextColor(ContextCompat.getColor(this, R.color.color_info_ghost));
		infoLineOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		infoLineOne.setLayoutParams(infoParams);
		
		infoLineTwo = new TextView(this);
		infoLineTwo.setTypeface(Typeface.MONOSPACE);
		infoLineTwo.setBackgroundColor(Color.TRANSPARENT);
		infoLineTwo.setTextColor(ContextCompat.getColor(this, R.color.color_info_ghost));
		infoLineTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		infoLineTwo.setLayoutParams(infoParams);
		
		infoLineThree = new TextView(this);
		infoLineThree.setTypeface(Typeface.MONOSPACE);
		infoLineThree.setBackgroundColor(Color.TRANSPARENT);
		infoLineThree.setTextColor(ContextCompat.getColor(this, R.color.color_info_ghost));
		infoLineThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		infoLineThree.setLayoutParams(infoParams);
		
		infoTextLayout.addView(infoLineOne);
		infoTextLayout.addView(infoLineTwo);
		infoTextLayout.addView(infoLineThree);
		infoLayout.addView(infoTextLayout);
		infoTextLayout.getLayoutParams().height = (int)((width * 0.14666666f) * 0.7f);
		infoTextLayout.getLayoutParams().width = (int)width;

		inAppText = new TextView(this);
		inAppText.setTextColor(getResources().getColor(R.color.button_inapp));
		inAppText.setBackgroundColor(Color.TRANSPARENT);
		inAppText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		inAppText.setGravity(Gravity.CENTER);
		frameBody.addView(inAppText);
		inAppText.getLayoutParams().height = (int)(0.28668943f * (width / 2.0f));
		inAppText.getLayoutParams().width = (int) width;
		inAppText.setX(0);
		// Sits at the same height as the translate button but spans the full width.
		inAppText.setY(height * 0.55f);
		inAppText.setVisibility(View.GONE);
		
		translateButton.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
		leftArrow.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The app-wide radar object sees every result before the base activity does.
		MyApplication.radar.onActivityResult2(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghostobserver);
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		frameBody = findViewById(R.id.framelayout_body);
		relativeBody = findViewById(R.id.relativelayout_body);
		cameraView = findViewById(R.id.imageview_camera);

        // The camera manager receives surface callbacks from this 1x1 SurfaceView; cameraView is
        // where the image is shown.
        SurfaceView preview = new SurfaceView(this);
		SurfaceHolder previewHolder = preview.getHolder();

		cameraManager = new ManagerCamera(cameraView, size, this);
		previewHolder.addCallback(cameraManager);
		//set the size in a offscreen 1x1
		frameBody.addView(preview, new RelativeLayout.LayoutParams(1, 1));

		finishRequested = true;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		timer = new Timer();
		soundManager = new ManagerSound();
		
		sensor = new ManagerSensor();
		radarImage = findViewById(R.id.imageview_radar);

		layoutControls();
		
		Bundle extras = getIntent().getExtras();
		// The extra is true only when this activity was started again by
		// onRequestPermissionsResult, so the permissions are not asked for twice.
		boolean restarted = extras != null && extras.getBoolean("permissionAsked");
		cameraDenied = false;

		String[] permissions = new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// requestPermissions returns at once, so cameraDenied here reflects only the check in
		// hasPermissions. With the camera denied, onCreate stops before placing the radar or
		// showing the startup dialog and waits for the restart after a grant.
		if (!restarted && !hasPermissions(this, permissions))
		{

		    ActivityCompat.requestPermissions(
		            this,
		            permissions,
		            1);

			if (cameraDenied)
				return;

		}
		
		final ImageView radarView = findViewById(R.id.imageview_radar);
		//place the radar once the radar image has been measured
		radarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this run once; each later layout pass would
				// otherwise add another radar and schedule another set of tasks.
				radarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				float Y = radarView.getY() + radarView.getMeasuredHeight();
				layoutRadar(Y);
				scheduleTasks();
			}
		});
		
		if (!cameraDenied)
		{
			new StartupDialog().show(this, this.getFragmentManager());
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Views are told apart by their string tags; any other view does nothing.
		if ("Traduction".equals(view.getTag()))
		{
			if (!InappManager.isPremiumActive)
				new InappDialog(this).show();
		}
		else if ("TakePicture".equals(view.getTag()))
		{
			//check for permissions, only needed as of M
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			if (sdkVersion >= android.os.Build.VERSION_CODES.M)
			{
				// If storage is already granted, the camera share starts at once; otherwise
				// request code 101 is used, and its result calls startCamera(true).
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {

					// A rationale is shown first only when the system asks for one, typically
					// after an earlier denial.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						showMessage(getResources().getString(R.string.explanation_permission_storage), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int buttonid) {
								ActivityCompat.requestPermissions(
										GhostObserver.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										101);
							}
						});
					} else {

						ActivityCompat.requestPermissions(
								this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								101);
					}
				} else {
					startCamera(false);
				}
			}
			else
			{
				startCamera(false);
			}

		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Nothing more is scheduled: the timer's thread ends with its repeating tasks, and the
		// sound pool is released.
		restarting = true;
		timer.cancel();
		soundManager.soundPool.release();
	}
	
	@Override
	public void onPause()
	{
		// Camera resources are cleaned up before the base pause runs.
		if (cameraManager != null)
			cameraManager.onCleanup();
		super.onPause();
		
		MyApplication.translationEnabled = true;
		// Paired with registerSensors in onResume; the sensor object is static, so it is shared by
		// every instance.
		sensor.unregisterSensors();	
	}
	
	@Override
	public void onBuyClicked()
	{
		super.onBuyClicked();
		//Purchases are unavailable: warn the user
		if (!MyApplication.radar.setupDone) {
			new AlertDialog2(this, StringResolver.resolveString("inapp_warnPurchasesDisTitle"), StringResolver.resolveString("inapp_warnPurchasesDis")).show();
			return;
		}
		MyApplication.radar.purchase("ghost_oracle_traduction_ghost");
	}

	@Override
	public void onVisibilityChanged(boolean dejaBuy, boolean core) {
		super.onVisibilityChanged(dejaBuy, core);
		AlertDialog2 dialog = null;

		// An earlier purchase takes precedence over a completed one; any other case shows the
		// error dialog.
		if (dejaBuy)
			dialog = new AlertDialog2(this, StringResolver.resolveString("inapp_DejaBuyTitle"), StringResolver.resolveString("inapp_DejaBuy"));
		else if (core)
			dialog = new AlertDialog2(this, StringResolver.resolveString("inapp_buyCompletTitle"), StringResolver.resolveString("inapp_buyComplet"));
		else
			dialog = new AlertDialog2(this, StringResolver.resolveString("inapp_errorBuyTitle"), StringResolver.resolveString("inapp_errorBuy"));

		dialog.show();
	}
	
	/**
	 * Returns false if any requested permission is missing on Android M or later, and sets
	 * cameraDenied when the camera is among them. Below M, or with a null context or array, it
	 * returns true without checking. deniedCount is reset on each call, and cameraDenied is only
	 * ever set here, never cleared.
	 */
	public boolean hasPermissions(Context context, String... permissions) {
		deniedCount = 0;
	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
	       for (String permission : permissions) {
	           if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	        	   if (Manifest.permission.CAMERA.equals(permission))
	        		   cameraDenied = true;
	        	   deniedCount++;
	           }
	       }

	       if (deniedCount > 0) return false;
	   }
	   return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    boolean granted = false;
	    switch (requestCode) {
	        // Index 0 is the camera and index 1 storage, matching the order of the array in
	        // onCreate. Storage alone only shows the photo button.
	        case 1: { //camera + storage
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED && photoButton != null)
			{
				photoButton.setVisibility(View.VISIBLE);
			}
	                granted = true;
	            } else {
	            	// If the camera is refused, an explanation is shown with a single-camera retry
	            	// under code 100, and the early return skips the restart check.
	            	showMessage(getResources().getString(R.string.explanation_permission_camera), new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int buttonid) {
			                ActivityCompat.requestPermissions(
			                		GhostObserver.this,
			                        new String[] { Manifest.permission.CAMERA },
			                        100);
	        			}
	        		});
	            	return;
	            }
	            break;
	        }
		case 100: //camera perms
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}
			break;
		case 101:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera(true);
			}
			break;
	    } 
	    // A grant restarts the activity only if onCreate had stopped early for lack of the camera.
	    // restarting blocks task scheduling in this instance, and the extra keeps the new instance
	    // from asking again.
	    if (granted && cameraDenied)
	    {
	    	//restart the activity now that the camera was granted
	    	restarting = true;
			Intent intent = new Intent(GhostObserver.this, GhostObserver.class);
			// to avoid the permission dialog to show up again
			Bundle extras = new Bundle();
			extras.putBoolean("permissionAsked", true);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
	    }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause: translation is disabled while this screen is in front, sensors are
		// registered again, and the share flag set by startCamera is cleared.
		MyApplication.translationEnabled = false;
		sensor.registerSensors();
		cameraManager.setShareRequested(false);
	}
}
