/*
 * Loads the native "game" library, then lets SplashActivity.showSplash take over the launch. When
 * it does not, onCreate joins one EventSender to TDMessageHandle and SignIn, and starts billing
 * with this activity. Later activity results go to sign-in or billing, chosen by the flag in
 * GameResultType that was set last.
 */
package com.cylatra.seaofwar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cylatra.gamehelp.TDMessageHandle;
import com.igaworks.IgawCommon;
import com.inapp.util.InAppManage;
import com.utils.EventSender;
import com.utils.GameResultType;
import com.zenvanix.google.SignIn;

/** The launcher: the splash once per process, then the engine, billing and sign-in joined. */
public class TDMainActivity extends FragmentActivity {
	static {
		// The library loads in a static initializer, so it is in place before any instance exists.
		// That includes EventSender, whose native methods need it.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the splash takes over, onCreate stops here and nothing is joined. The instance that
		// does the joining is the one the splash starts later.
		if (SplashActivity.showSplash(this)) {
			return;
		}

		EventSender sender = new EventSender();
		TDMessageHandle.sharedInstance().setEventSender(sender, this);
		SignIn.sharedInstance().UseSignIn(this, this, sender);
		InAppManage.sharedInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the last flag set is checked. Before any flag is set the value is null, so neither
		// branch runs and the result is dropped.
		if (GameResultType.getResultType() == GameResultType.ActivityResultType.googleType) {
			// Sign-in results are handled here only when the flag says googleType; the code that
			// sets that flag is in SignIn.
			SignIn.sharedInstance().onActivityResult(requestCode, resultCode, data);
		} else if (GameResultType.getResultType() == GameResultType.ActivityResultType.purchaseType) {
			// InAppManage.PayPurchase sets purchaseType just before it launches the buy intent.
			InAppManage.sharedInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void dotracePurchase(String sku, float price, String currency, int lvSum) {
		IgawCommon.purchase(sku, price, currency, lvSum);
	}
}
