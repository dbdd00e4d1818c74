/*
 * Robolectric tests that drive the app the way the native engine would. Each test sends JSON
 * messages through Start.send, which runs EventFromCPP and then idles the main looper. The test
 * then compares app.got, the messages the app sent back, with exact strings. storeApp binds a
 * local Store as the billing service and gives the engine a freshly generated RSA key, so
 * signatures made by sign verify and any others fail. IgawCommon's log lines, toasts and started
 * activities are read through Robolectric's shadows.
 */
package com.cylatra.seaofwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * PayGoogle reads purchaseToken "t1" from this data, and Store records it as consumed.
	 */
	private static final String DATA = "{\"purchaseToken\":\"t1\"}";
	/**
	 * In got, this message comes before each signature check.
	 */
	private static final String ASK_KEY = msg("GameKey::InAppPublicKey", "{}");
	private final Store store = new Store();
	private KeyPair key;

	/** This test's own store, bound as Google Play's billing service; it answers with answer. */
	private static class Store extends IInAppBillingService.Stub {
		/**
		 * One Bundle answers both getBuyIntent and getPurchases. Bundle.getInt gives 0 for a
		 * missing key, so RESPONSE_CODE reads as OK unless a test sets it.
		 */
		final Bundle answer = new Bundle();
		String consumed;

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed = purchaseToken;
			return 0;
		}
	}

	private static String msg(String function, String params) {
		return "{\"function\":\"" + function + "\",\"params\":" + params + "}";
	}

	/**
	 * The engine receives the function name CPayAdapter::sendPayInfo, not the InAppManage:: name.
	 */
	private static String payInfo(int result, String purchaseInfo, String signature) {
		return msg("CPayAdapter::sendPayInfo", "{\"result\":" + result + ",\"itemType\":\"inapp\",\"purchaseInfo\":"
				+ JSONObject.quote(purchaseInfo) + ",\"signature\":" + JSONObject.quote(signature) + "}");
	}

	/** The app with this test's store bound; the engine gives its key. */
	private Start storeApp() throws Exception {
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// InAppManage.init's bindService for this intent is bound to store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store);
		Start app = Start.app();
		// The key is set after launch. getCPPInfo returns it when verification asks for a key.
		app.key = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
		return app;
	}

	private String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@Test
	public void theLauncherShowsTheSplashThenTheJoinedMainActivity() throws Exception {
		// Setting the flag makes launch take the splash path, so Start.splash is set for the
		// checks below.
		Field newProcess = SplashActivity.class.getDeclaredField("mShowSplashActivity");
		newProcess.setAccessible(true);
		newProcess.setBoolean(null, true);
		PrintStream out = System.out;
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		// Standard output is captured so the last assertion can find what reached the engine.
		System.setOut(new PrintStream(engine, true));
		TDMainActivity main = Start.launch();
		// This Start is not installed as the sender, so the reply goes through the EventSender
		// that TDMainActivity set up.
		new Start().send(msg("GoogleSDK::login", "{}"));
		System.setOut(out);
		ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) Start.splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(Start.splash.isFinishing() && !main.isFinishing() && image.getDrawable().getIntrinsicWidth() == 240);
		assertEquals("autoSessionTracking com.zenretor.seagb.google", ShadowLog.getLogsForTag("IgawCommon").get(0).msg);
		// Without a com.android.vending package installed, login fails.
		assertTrue(engine.toString().contains("engine got {\"function\":\"GoogleSDK::onLoginFailed\""));
	}

	@Test
	public void engineMessagesAreRoutedAndBrokenOnesDropped() {
		Start app = Start.app();
		app.send("not a message");
		app.send(msg("InAppManage::PayPurchase", "{\"sku\":\"s\",\"payload\":\"p\",\"lvSum\":1}"));
		app.send(msg("GoogleSDK::login", "{}"));
		// The broken message gets no reply. PayPurchase with no store bound gets 3, and login gets
		// its failure.
		assertEquals(List.of(payInfo(3, "", ""), msg("GoogleSDK::onLoginFailed", "{\"reason\":\"Google-play service is not installed !\"}")), app.got);
	}

	@Test
	public void aPurchaseCountsOnlyWhenItsSignatureVerifies() throws Exception {
		Start app = storeApp();
		// With BUY_INTENT present and RESPONSE_CODE missing (read as 0), PayPurchase launches the
		// buy intent.
		store.answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// The first round uses a real signature; the second uses a Base64 string this key never
		// signed.
		for (String signature : List.of(sign(DATA), "c2lnbmF0dXJl")) {
			app.send(msg("InAppManage::PayPurchase", "{\"sku\":\"com.nfl.game.kr.copg.gem_3\",\"payload\":\"p\",\"lvSum\":7}"));
			shadowOf(app.main).callOnActivityResult(shadowOf(app.main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
					new Intent().putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", signature));
		}
		// SHA1withRSA here is deterministic, so calling sign(DATA) again yields the same string
		// that was sent.
		assertEquals(List.of(ASK_KEY, payInfo(0, DATA, sign(DATA)), ASK_KEY, payInfo(-1, DATA, "c2lnbmF0dXJl")), app.got);
		// After the launch's autoSessionTracking log, only the verified round adds a purchase log.
		assertEquals(2, ShadowLog.getLogsForTag("IgawCommon").size());
		assertEquals("purchase com.nfl.game.kr.copg.gem_3 11000.0 KRW 7", ShadowLog.getLogsForTag("IgawCommon").get(1).msg);
	}

	@Test
	public void consumeSendsTheStoreResult() throws Exception {
		Start app = storeApp();
		// The reply must echo these params unchanged, with result 0 put in front.
		String params = "\"itemType\":\"inapp\",\"purchaseInfo\":" + JSONObject.quote(DATA) + ",\"signature\":\"s\"}";
		app.send(msg("InAppManage::PayGoogle", "{" + params));
		assertEquals("t1", store.consumed);
		assertEquals(List.of(msg("CPayAdapter::sendConsumeResult", "{\"result\":0," + params)), app.got);
	}

	@Test
	public void restoreSendsEachOwnedPurchaseThatVerifies() throws Exception {
		Start app = storeApp();
		// The second item carries DATA's signature, so it fails verification and is skipped.
		store.answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(DATA, "{}")));
		store.answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of(sign(DATA), sign(DATA))));
		app.send(msg("InAppManage::QueryInventoryAsync", "{}"));
		// There is one key request per item, but only one report.
		assertEquals(List.of(ASK_KEY, payInfo(0, DATA, sign(DATA)), ASK_KEY), app.got);
	}

	@Test
	public void storePageAndMessagesForThePlayer() {
		Start app = Start.app();
		app.send(msg("InAppManage::gotoGooglePlay", "{}"));
		assertEquals("market://details?id=com.zenretor.seagb.google", shadowOf(app.main).getNextStartedActivity().getDataString());
		app.send(msg("InAppManage::PayErrorInfo", "{\"errorInfo\":\"Payment failed\"}"));
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		app.send(msg("InAppManage::checkError", "{}"));
		// Store is not bound in this test, so checkError shows the toast.
		assertEquals("Google Play billing is unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googleLoginReportsTheChosenAccount() {
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		// With Play installed, login opens the account chooser instead of failing at once.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
		Start app = Start.app();
		Intent account = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
		// The first round returns an account name; the second returns no data.
		for (Intent result : new Intent[] {account, null}) {
			app.send(msg("GoogleSDK::login", "{}"));
			shadowOf(app.main).receiveResult(shadowOf(app.main).getNextStartedActivity(), Activity.RESULT_OK, result);
		}
		// The account name becomes channelUserId. No data gives a result with no account, which is
		// reported as a failure.
		assertEquals(List.of(msg("GoogleSDK::onLoginSuccess", "{\"channelUserId\":\"player@example.com\",\"channelLabel\":\"google\"}"),
				msg("GoogleSDK::onLoginFailed", "{\"reason\":\"Person information is null\"}")), app.got);
	}
}
