package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push notification SDK, which is not served here. It keeps the
 * settings the app gives at start-up and does nothing else: no push service is reached.
 */
public class OneSignal
{
	public enum OSInFocusDisplayOption
	{
		None, InAppAlert, Notification
	}

	public static Builder startInit(Context context)
	{
		return new Builder(context);
	}

	public static class Builder
	{
		public final Context context;
		public OSInFocusDisplayOption displayOption;
		public boolean unsubscribeWhenDisabled;
		public boolean initialized;

		Builder(Context context)
		{
			this.context = context;
		}

		public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption)
		{
			this.displayOption = displayOption;
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe)
		{
			this.unsubscribeWhenDisabled = unsubscribe;
			return this;
		}

		public void init()
		{
			initialized = true;
		}
	}
}
