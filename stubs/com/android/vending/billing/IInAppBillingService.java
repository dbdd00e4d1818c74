package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for Google Play's billing service interface: what InAppManage calls. asInterface takes only a Stub in
 * this process: no store runs here, so other binders, or none, give null: billing unavailable. */
public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String token);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		public Stub() {
			attachInterface(this, "IInAppBillingService");
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface("IInAppBillingService");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
