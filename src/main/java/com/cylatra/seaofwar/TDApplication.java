/*
 * Multidex application that turns on automatic session tracking when the process is created.
 */
package com.cylatra.seaofwar;

import android.support.multidex.MultiDexApplication;

import com.igaworks.IgawCommon;

public class TDApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        IgawCommon.autoSessionTracking(this);
    }
}
