/*
 * Parses each engine message on the main looper and dispatches it by the prefix of its function
 * name. InAppManage:: names go to TDMessageHandle and GoogleSDK:: names go to SignIn. Any other
 * prefix is dropped without a log.
 */
package com.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cylatra.gamehelp.TDMessageHandle;
import com.zenvanix.google.SignIn;

import org.json.JSONException;
import org.json.JSONObject;

/** Routes the native game engine's messages, {"function": ..., "params": {...}}, on the main thread. */
public class EventFromCPP {
	public static final String KEY_FUNCTION = "function";
	public static final String KEY_PARAMS = "params";

	/** Called by the engine, on any thread. */
	public static void onEventFromCPP(final String msg) {
		// Posting runs the handlers on the main thread. The engine's call returns before the
		// message is handled.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jObj = new JSONObject(msg);
					String func = jObj.getString(KEY_FUNCTION);
					if (func.startsWith("InAppManage::")) {
						// optJSONObject gives null when params is absent or is not an object.
						TDMessageHandle.sharedInstance().handleInAppManageMessage(func, jObj.optJSONObject(KEY_PARAMS));
					} else if (func.startsWith("GoogleSDK::")) {
						SignIn.sharedInstance().handleSDKMessage(func, jObj.optJSONObject(KEY_PARAMS));
					}
				} catch (JSONException e) {
					// Malformed JSON, or a message with no "function", is only logged.
					Log.e("EventFromCPP", "dropped: " + msg, e);
				}
			}
		});
	}
}
