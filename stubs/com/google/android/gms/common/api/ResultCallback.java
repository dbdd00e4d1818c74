package com.google.android.gms.common.api;

/** Stand-in for Google sign-in: what SignIn calls. */
public interface ResultCallback<R> {
	void onResult(R result);
}
