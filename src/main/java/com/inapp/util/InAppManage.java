/*
 * Binds Google Play's billing service in init and keeps the binder in mService. Each call into the
 * service checks mService first. While it is unbound, PayPurchase and PayGoogle report 3,
 * QueryInventoryAsync returns silently and checkError shows a toast. A purchase takes two steps.
 * PayPurchase records sku and lvSum and launches the buy intent. onActivityResult, reached through
 * TDMainActivity, then checks the response and the signature. Every report becomes a JSON message
 * handed to TDMessageHandle.HandleMsgFromNativeJava.
 */
package com.inapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cylatra.gamehelp.TDMessageHandle;
import com.cylatra.seaofwar.GlobaleParameter;
import com.utils.EventFromCPP;
import com.utils.GameResultType;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Google Play in-app billing, version 3; results go to the engine through TDMessageHandle. */
public class InAppManage implements ServiceConnection {
	private static final int API_VERSION = 3;
	private static final String INAPP = "inapp";
	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	private static final int REQUEST_PURCHASE = 10001;
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;
	/**
	 * This is not a store response code. This class uses it only to report a purchase whose
	 * signature failed.
	 */
	private static final int RESULT_VERIFY_FAILED = -1;

	/**
	 * A single instance, created eagerly, holds the shared state. Each init call replaces the
	 * activity.
	 */
	private static InAppManage instance = new InAppManage();
	private Activity mActivity = null;
	private IInAppBillingService mService = null;
	/**
	 * Only one pending purchase is tracked. A later PayPurchase call overwrites mSku and mLvSum.
	 */
	private String mSku = null;
	private int mLvSum = 0;

	public static InAppManage sharedInstance() {
		return instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		activity.bindService(intent.setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	public void PayPurchase(String sku, String payload, int lvSum) {
		// Starting at 3 means an unbound service reports "billing unavailable" without reaching
		// the store.
		int response = RESULT_BILLING_UNAVAILABLE;
		try {
			if (mService != null) {
				mSku = sku;
				mLvSum = lvSum;
				Bundle buy = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, INAPP, payload);
				response = buy.getInt("RESPONSE_CODE");
				if (response == RESULT_OK) {
					PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
					// The flag must be set before launching, or TDMainActivity would not route the
					// result back here.
					GameResultType.setResultType(GameResultType.ActivityResultType.purchaseType);
					mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
					// Nothing is reported here; the report comes later from onActivityResult.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception gives 6. That includes a reply whose BUY_INTENT is missing, which
			// makes pendingIntent null.
			response = RESULT_ERROR;
		}
		sendPayInfo(response, "", "");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PURCHASE) {
			return;
		}
		// A non-OK result code, or no data at all, is reported as a user cancel (1) with empty
		// strings.
		if (resultCode != Activity.RESULT_OK || data == null) {
			sendPayInfo(RESULT_USER_CANCELED, "", "");
			return;
		}
		// A missing RESPONSE_CODE extra counts as OK. For example, an intent with only the
		// purchase data and signature extras goes straight on to verification.
		int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != RESULT_OK) {
			sendPayInfo(response, "", "");
		} else if (!verify(purchaseData, signature)) {
			sendPayInfo(RESULT_VERIFY_FAILED, purchaseData, signature);
		} else {
			sendPayInfo(RESULT_OK, purchaseData, signature);
			// Only a verified OK purchase sends this second message, with the sku and lvSum saved
			// by PayPurchase.
			sendToEngine("InAppManage::payResult", "sku", mSku, "lvSum", mLvSum);
		}
	}

	public void PayGoogle(String itemType, String purchaseInfo, String signature) {
		int result = RESULT_BILLING_UNAVAILABLE;
		try {
			if (mService != null) {
				// JSON without a purchaseToken throws here, and the result becomes 6.
				String token = new JSONObject(purchaseInfo).getString("purchaseToken");
				result = mService.consumePurchase(API_VERSION, mActivity.getPackageName(), token);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = RESULT_ERROR;
		}
		// The caller's itemType, purchaseInfo and signature are returned unchanged alongside the
		// store's result.
		sendToEngine("InAppManage::sendConsumeResult", "result", result, "itemType", itemType, "purchaseInfo", purchaseInfo, "signature", signature);
	}

	/** Each owned purchase that verifies goes to the engine, to be consumed. */
	public void QueryInventoryAsync() {
		if (mService == null) {
			return;
		}
		try {
			Bundle owned = mService.getPurchases(API_VERSION, mActivity.getPackageName(), INAPP, null);
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// RESPONSE_CODE is tested on each pass, so a non-OK reply reports nothing. The two
			// lists are paired by index. A missing list throws, and the exception is only printed.
			for (int i = 0; owned.getInt("RESPONSE_CODE") == RESULT_OK && i < dataList.size(); i++) {
				// Purchases that fail verification are skipped without any report.
				if (verify(dataList.get(i), signatureList.get(i))) {
					sendPayInfo(RESULT_OK, dataList.get(i), signatureList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gotoGooglePlay() {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
	}

	public void PayErrorInfo(String errorInfo) {
		Toast.makeText(mActivity, errorInfo, Toast.LENGTH_LONG).show();
	}

	public void checkError() {
		try {
			// Billing counts as available only when the service is bound and answers 0. Any other
			// answer, or an exception, falls through to the toast.
			if (mService != null && mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), INAPP) == RESULT_OK) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(mActivity, "Google Play billing is unavailable", Toast.LENGTH_LONG).show();
	}

	/** SHA1withRSA, with the engine's key, or GlobaleParameter's when it gives none. */
	private boolean verify(String purchaseData, String signature) {
		// The key is looked up again on every verification.
		String key = TDMessageHandle.sharedInstance().getInAppPublicKey();
		if (key == null || key.isEmpty()) {
			key = GlobaleParameter.publicKey;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is expected as Base64 of an X.509 SubjectPublicKeyInfo, which is what
			// PublicKey.getEncoded produces.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			// The signed bytes are the purchase JSON exactly as received, encoded as UTF-8.
			// Reformatting the JSON would break the check.
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void sendPayInfo(int result, String purchaseData, String signature) {
		// With no service bound, for example, the params are
		// {"result":3,"itemType":"inapp","purchaseInfo":"","signature":""}.
		sendToEngine("InAppManage::sendPayInfo", "result", result, "itemType", INAPP, "purchaseInfo", purchaseData, "signature", signature);
	}

	/** Hands TDMessageHandle a {KEY_FUNCTION, KEY_PARAMS} message; params come as key, value, ... */
	private void sendToEngine(String func, Object... keyVals) {
		try {
			JSONObject params = new JSONObject();
			// Arguments are read as key, value pairs. An odd count throws, the exception is
			// caught, and nothing is sent.
			for (int i = 0; i < keyVals.length; i += 2) {
				params.put((String) keyVals[i], keyVals[i + 1]);
			}
			TDMessageHandle.sharedInstance().HandleMsgFromNativeJava(new JSONObject().put(EventFromCPP.KEY_FUNCTION, func).put(EventFromCPP.KEY_PARAMS, params));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
