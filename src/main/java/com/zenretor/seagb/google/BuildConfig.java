package com.zenretor.seagb.google;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
