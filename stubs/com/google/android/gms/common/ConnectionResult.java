package com.google.android.gms.common;

/** Stand-in for Google sign-in: what SignIn calls. */
public class ConnectionResult {
}
