/*
 * Builds the introduction screen in code once the body layout has a measured height, then opens
 * GhostObserver on a tap. onCreate waits for the first layout pass and hands the body's height to
 * buildLoadingLayout. That method adds two radar images, a title, five text blocks and a start
 * label. Each is sized and placed as a fraction of the display width or of that height. Taps on
 * the body or the start label lead to the same openGhostObserver call.
 */
package com.selnedor.radar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedor.radar.R;
import com.selnedor.radar.c.StringResolver;

public class LoadingActivity extends BaseActivity
{

	/**
	 * h_p is the measured body height in pixels. Vertical positions are fractions of h_p and
	 * horizontal ones are fractions of the display width w. For h_p = 1000 and w = 1080, the
	 * radars are 175 px squares at x = 54, with y = 180 and y = 465.
	 */
	public void buildLoadingLayout(float h_p)
	{
		final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kingthings_Trypewriter_2.ttf");

		Display d = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		d.getSize(p);
		float w = p.x;

		RelativeLayout loadingLayoutBody = findViewById(R.id.loading_layout_body);
		loadingLayoutBody.setOnClickListener(this);


		// Radars
		ImageView radar1 = new ImageView(this);
		ImageView radar2 = new ImageView(this);
		loadingLayoutBody.addView(radar1);
		loadingLayoutBody.addView(radar2);

		// addView gave radar1 the parent's default RelativeLayout params, which is why this cast
		// holds. radar2 then shares that same params object, so both get the same size.
		RelativeLayout.LayoutParams rps = (RelativeLayout.LayoutParams)radar1.getLayoutParams();
		rps.width = (int)(0.175f * h_p);
		rps.height = rps.width;
		radar1.setLayoutParams(rps);
		radar1.setAdjustViewBounds(true);
		radar1.setX((float)(0.05 * w));
		radar1.setY((float)(0.18 * h_p));

		radar2.setLayoutParams(rps);
		radar2.setAdjustViewBounds(true);
		radar2.setX((float)(0.05 * w));
		radar2.setY((float)(0.465 * h_p));

		radar1.setBackgroundColor(Color.TRANSPARENT);
		radar1.setBackgroundResource(R.drawable.radar1);
		radar2.setBackgroundColor(Color.TRANSPARENT);
		radar2.setBackgroundResource(R.drawable.radar2);


		// Title
		TextView textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setTypeface(typeface);
		// Full width plus centered gravity centers the title horizontally, so only its Y is set.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lps);
		textView.setText(StringResolver.resolveString("loading_title"));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setY((float)(0.065 * h_p));


		// Paragraph
		lps = new RelativeLayout.LayoutParams((int)(0.575f * w), RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The four paragraph views share one params object, 0.575 of the width, and differ only in
		// text and Y. Changing lps afterwards would resize all four.
		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface);
		textView.setText(StringResolver.resolveString("loading_text_1"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setX((float)(0.4 * w));
		textView.setY((float)(0.19 * h_p));

		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface);
		textView.setText(StringResolver.resolveString("loading_text_2"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setX((float)(0.4 * w));
		textView.setY((float)(0.305 * h_p));

		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface);
		textView.setText(StringResolver.resolveString("loading_text_3"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setX((float)(0.4 * w));
		textView.setY((float)(0.5 * h_p));

		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface);
		textView.setText(StringResolver.resolveString("loading_text_4"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setX((float)(0.4 * w));
		textView.setY((float)(0.73 * h_p));

		// The closing text gets its own params, slightly narrower at 0.565 of the width, and
		// starts further left at 0.35 of the width.
		lps = new RelativeLayout.LayoutParams((int)(0.565f * w), RelativeLayout.LayoutParams.WRAP_CONTENT);

		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface);
		textView.setText(StringResolver.resolveString("loading_text_5"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setX((float)(0.35 * w));
		textView.setY((float)(0.85 * h_p));


		// Button start
		lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label is right-aligned with a right margin of 0.14 of the width. For example, w =
		// 1080 gives 151.2, truncated to 151 px.
		lps.setMargins(0, 0, (int)(0.14 * w), 0);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textView = new TextView(this);
		loadingLayoutBody.addView(textView);
		textView.setLayoutParams(lps);
		textView.setTypeface(typeface, Typeface.BOLD);
		textView.setText(StringResolver.resolveString("loading_start_button_text"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setY((float)(0.925 * h_p));
		// onClick does not read this tag, so the label and the body both open the observer.
		textView.setTag("START_ACTIVITY");
		textView.setOnClickListener(this);
	}

	/**
	 * Starts GhostObserver with the enter animations. finish is not called, so this activity stays
	 * in the back stack.
	 */
	public void openGhostObserver()
	{
		Intent intent = new Intent(this, GhostObserver.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}

	@Override
    public void onClick(View view)
	{
		// Any click starts the observer
		openGhostObserver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		// Wait for the view height
		final RelativeLayout loadingLayoutBody = findViewById(R.id.loading_layout_body);
		loadingLayoutBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout()
	        {
	        	// The listener removes itself first. Adding views in buildLoadingLayout causes
	        	// further layout passes that would otherwise build the whole screen again each
	        	// time.
	        	loadingLayoutBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        	// getMeasuredHeight is only meaningful after layout, which is why the build waits
	        	// for this callback instead of running in onCreate.
	        	buildLoadingLayout(loadingLayoutBody.getMeasuredHeight());
	        }
	    });
	}

}
