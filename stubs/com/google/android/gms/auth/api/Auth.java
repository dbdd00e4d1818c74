/*
 * signOut and revokeAccess only log here, and setResultCallback calls back at once with an empty
 * Status; Google's API calls back once its result arrives.
 */
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/** Stand-in for Google sign-in: what SignIn calls. */
public final class Auth {
	public static final Object GOOGLE_SIGN_IN_API = "GOOGLE_SIGN_IN_API";
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {
		/** Android's account chooser; it returns the account's name, its email. */
		public Intent getSignInIntent(GoogleApiClient client) {
			return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
		}

		public PendingResult signOut(GoogleApiClient client) {
			Log.i("GoogleSignInApi", "signed out");
			return new PendingResult();
		}

		public PendingResult revokeAccess(GoogleApiClient client) {
			Log.i("GoogleSignInApi", "access revoked");
			return new PendingResult();
		}
	}

	public static final class PendingResult {
		public void setResultCallback(ResultCallback<Status> callback) {
			callback.onResult(new Status());
		}
	}
}
