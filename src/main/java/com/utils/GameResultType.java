package com.utils;

/** Which part waits for the next activity result. */
public class GameResultType {
	public enum ActivityResultType {
		googleType,
		purchaseType
	}

	private static ActivityResultType sResultType = null;

	public static void setResultType(ActivityResultType type) {
		sResultType = type;
	}

	public static ActivityResultType getResultType() {
		return sResultType;
	}
}
