package com.cylatra.seaofwar;

public class GlobaleParameter {
	/**
	 * Compile-time constant: classes that read it inline the value, so they need recompiling when
	 * it changes.
	 */
	public static final String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
