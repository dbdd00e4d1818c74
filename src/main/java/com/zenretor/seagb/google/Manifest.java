/*
 * Constant holding the app-specific permission name for receiving C2D messages.
 */
package com.zenretor.seagb.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenretor.seagb.google.permission.C2D_MESSAGE";
    }
}
