/*
 * Success here means only a non-null account.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in: what SignIn calls. */
public class GoogleSignInResult {
	private final GoogleSignInAccount mAccount;

	public GoogleSignInResult(GoogleSignInAccount account) {
		mAccount = account;
	}

	public boolean isSuccess() {
		return mAccount != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}
}
