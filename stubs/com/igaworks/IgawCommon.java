package com.igaworks;

import android.app.Application;
import android.util.Log;

/** Stand-in for the IGAWorks analytics SDK, which can't be had here: it logs what it is given. */
public class IgawCommon {
	public static void autoSessionTracking(Application application) {
		Log.i("IgawCommon", "autoSessionTracking " + application.getPackageName());
	}

	public static void purchase(String sku, float price, String currency, int lvSum) {
		Log.i("IgawCommon", "purchase " + sku + " " + price + " " + currency + " " + lvSum);
	}
}
