/*
 * Offers the purchase of the "ghost_oracle_traduction_ghost" product, using the title, description
 * and price that the inventory query caches in the "Inapp" preferences. It falls back to bundled
 * strings when nothing has been cached. The buy choice calls the hosting activity's onBuyClicked,
 * and either choice closes the dialog.
 */
package com.selnedor.radar.d;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.R;
import com.selnedor.radar.activity.BaseActivity;
import com.selnedor.radar.c.StringResolver;

public class InappDialog extends Dialog implements OnClickListener {
	
	BaseActivity activity;
	
	public InappDialog(Context context) {
		super(context, R.style.DialogWithRoundBorder);

		// The context must be a BaseActivity, because onClick calls onBuyClicked on it.
		activity = (BaseActivity) context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_inapp);


		TextView title = findViewById(R.id.textview_inapp_title);
		TextView descriptionView = findViewById(R.id.textview_inapp_choix_1);
		TextView buyView = findViewById(R.id.textview_inapp_choix_2);
		TextView cancelView = findViewById(R.id.textview_inapp_choix_3);

		// The price defaults to empty, so before any successful inventory query the buy label
		// shows no amount.
		String price = MyApplication.getAppContext().getSharedPreferences("Inapp", 0).getString("ghost_oracle_traduction_ghost_price", "");

		String titleText = MyApplication.getAppContext().getSharedPreferences("Inapp", 0).getString("ghost_oracle_traduction_ghost_title", StringResolver.resolveString("inapp_dialog_traduction_title"));
		String descriptionText = MyApplication.getAppContext().getSharedPreferences("Inapp", 0).getString("ghost_oracle_traduction_ghost_description", StringResolver.resolveString("inapp_dialog_traduction_message"));
		
		title.setText(titleText);
		descriptionView.setText(descriptionText);
		
		// The "|||" marker in the resolved buy label is replaced by the cached price, so "Buy for
		// |||" with price "1.99" becomes "Buy for 1.99".
		buyView.setText(StringResolver.resolveString("inapp_dialog_buy").replace("|||", price));
		buyView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cancel choice skips this branch and only dismisses.
		if (v.getId() == R.id.textview_inapp_choix_2) {
			activity.onBuyClicked();
		}
		dismiss();
	}
}
