package com.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Hands each message to its callback, held weakly so that a finished activity isn't kept alive. */
public class SafeHandler extends Handler {
	private final WeakReference<Handler.Callback> mCallback;

	public SafeHandler(Handler.Callback callback) {
		super(Looper.getMainLooper());
		mCallback = new WeakReference<>(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		Handler.Callback callback = mCallback.get();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}
}
