/* Stand-in for the old Facebook Android SDK (sign-in service, not rebuilt):
 * only the members the app calls. authorize() completes as if the user had
 * signed in; dialog() logs the action and its parameters and completes. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.i("Facebook", "authorize " + appId);
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder text = new StringBuilder(action);
		for (String key : parameters.keySet())
			text.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i("Facebook", text.toString());
		listener.onComplete(new Bundle());
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
