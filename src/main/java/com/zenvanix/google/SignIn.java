/*
 * Wraps Google Sign-In behind a shared instance and reports login outcomes to native code through
 * an EventSender. UseSignIn must run first: it stores the host activity and sender and builds a
 * GoogleApiClient that requests the account email. LoginIn opens the sign-in screen under
 * RC_SIGN_IN, and the host activity must forward its onActivityResult here, where the result
 * becomes either an onLoginSuccess event carrying the email or an onLoginFailed event with a
 * reason. handleSDKMessage turns string commands from the native side into login and logout calls.
 * Login, logout and revoke first check that an activity is set and the com.android.vending package
 * is installed.
 */
package com.zenvanix.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.utils.EventSender;
import com.utils.GameResultType;

import org.json.JSONObject;

public class SignIn implements
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SignIn.class.getSimpleName();
    /**
     * Tags the sign-in launch so onActivityResult can pick out its reply; another request code of
     * 9001 routed here would be parsed as a sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Created eagerly and returned by sharedInstance; the public constructor can still make
     * separate instances that do not share this state.
     */
    private static SignIn instance = new SignIn();
    private GoogleApiClient mGoogleApiClient = null;
    private FragmentActivity mActivity = null;
    private EventSender mEventSender = null;

    public static SignIn sharedInstance() {
        return instance;
    }
    public SignIn() {
    }

    /**
     * With a null ctx this returns early and leaves any earlier activity, sender and client
     * unchanged; on a first call mActivity stays null, so LoginIn then reports failure.
     */
    public void UseSignIn(FragmentActivity activity,Context ctx,EventSender eventSender)
    {
        if(ctx == null){
            Log.w(TAG,"UseSignIn ctx is null!");
            return;
        }
        mActivity = activity;
        mEventSender = eventSender;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and sends
        // unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .enableAutoManage(activity /*FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
    public void LoginIn()
    {
        if (!isGoogleServiceReady())
        {
            GoogleLoginFail("Google-play service is not installed !");
            return;
        }

        // Set before launching so the result type is already recorded when the sign-in reply comes
        // back.
        GameResultType.setResultType(GameResultType.ActivityResultType.googleType);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    public void LogOut(boolean regetToken)
    {
        // Without the package, sign-out is skipped silently, whereas login reports a failure
        // event.
        if (!isGoogleServiceReady()) return;

        // The callback is empty, so the sign-out outcome is neither logged nor sent to native
        // code.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }
    /**
     * Readiness means only that mActivity is set and the package is installed; the client's
     * connection state is not checked.
     */
    private boolean isGoogleServiceReady()
    {
        if(mActivity != null)
        {
            return isPkgInstalled(mActivity,"com.android.vending");
        }
        return false;
    }
    public void revokeAccess() {
        if(!isGoogleServiceReady()) return;
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Request codes other than RC_SIGN_IN are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == RC_SIGN_IN) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result);
                    }
    }

    /**
     * A failed result, or an exception while reading the account such as a null account, sends the
     * same "Person information is null" reason.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {

            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                GoogleLoginSuccess(acct.getEmail());
            }
            catch (Exception ex){
                ex.printStackTrace();
                GoogleLoginFail("Person information is null");
            }
        } else {
            GoogleLoginFail("Person information is null");
        }
    }

    public void handleSDKMessage(String func, JSONObject params)
    {
        // A null params object drops every command, login and logout included.
        if(null == params) return;
        switch (func) {
            case "GoogleSDK::login":
            {
                LoginIn();
            }
            break;
            case "GoogleSDK::logout":
            {
                LogOut(true);
            }
            break;
            case "GoogleSDK::openurl":
            {
            }
            break;
        }
    }

    private void GoogleLoginFail(String reason)
    {
        if(mEventSender != null){
            // Wraps a single reason key-value pair in an onLoginFailed event message; nothing is
            // sent when no sender was supplied.
            String Params = String.format("%s", EventSender.formatKeyVal("reason", reason));
            String msg = EventSender.formatMsg("GoogleSDK::onLoginFailed",Params);
            mEventSender.sendEventToCPP(msg);
        }
    }
    private void GoogleLoginSuccess(String username)
    {
        if(mEventSender != null){
            // Two comma-joined pairs: the account email as channelUserId and the fixed label
            // "google" as channelLabel.
            String Params = String.format("%s,%s", EventSender.formatKeyVal("channelUserId", username),EventSender.formatKeyVal("channelLabel", "google"));
            String msg = EventSender.formatMsg("GoogleSDK::onLoginSuccess",Params);
            mEventSender.sendEventToCPP(msg);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged; no failure event reaches native code.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * True when the package manager returns info for pkgName; NameNotFoundException is caught and
     * yields false.
     */
    public static boolean isPkgInstalled(Activity context,String pkgName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }
}
