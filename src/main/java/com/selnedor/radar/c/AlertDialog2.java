/*
 * Shows a one-button alert with a rounded-border style, a given title and message, and the cancel
 * option hidden so the confirm text is the only action. Tapping confirm calls the toggle listener
 * with true when hasListener is set, and the dialog then closes.
 */
package com.selnedor.radar.c;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.radar.R;
import com.selnedor.radar.activity.BaseActivity;
import com.selnedor.radar.e.ToggleListener;

public class AlertDialog2 extends Dialog implements OnClickListener {

	BaseActivity activity;
	
	private ImageView icon;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelView;
	private TextView validView;
	
	ToggleListener listener;
	private boolean hasListener = false;
	
	public AlertDialog2(Context context, String title, String message) {
		super(context, R.style.DialogWithRoundBorder);
		// The context passed in must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;
		// This has to run before setContentView, because Android refuses window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);

		icon = findViewById(R.id.imageview_dialog_alert);
		
		titleView = findViewById(R.id.textview_dialog_alert_title);
		titleView.setText(title);
		messageView = findViewById(R.id.textview_dialog_alert_message);
		messageView.setText(message);
		
		cancelView = findViewById(R.id.textview_dialog_alert_cancel);
		cancelView.setVisibility(View.GONE);
		
		validView = findViewById(R.id.textview_dialog_alert_valid);
		// Only the confirm view is wired to this dialog, so it is the only click source onClick
		// sees.
		validView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_dialog_alert_valid) {
			if (hasListener) {
				listener.onToggle(true);
			}
		}
		
		// Dismissal runs after the listener call whether or not a listener was notified.
		dismiss();
	}
}
