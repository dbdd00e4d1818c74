package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in: what SignIn calls. */
public class GoogleSignInAccount {
	private final String mEmail;

	public GoogleSignInAccount(String email) {
		mEmail = email;
	}

	public String getEmail() {
		return mEmail;
	}
}
