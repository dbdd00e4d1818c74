package com.utils;

import org.json.JSONObject;

/** Formats messages for the native game engine and hands them to it. */
public class EventSender {
	/** One JSON member, "key":"val", both escaped. */
	public static String formatKeyVal(String key, String val) {
		return JSONObject.quote(key) + ":" + JSONObject.quote(val);
	}

	/** params: formatKeyVal's members, joined by commas. */
	public static String formatMsg(String func, String params) {
		return formatMsgWithNot(func, "{" + params + "}");
	}

	/** params: a JSON object's text. */
	public static String formatMsgWithNot(String func, String params) {
		return "{" + formatKeyVal(EventFromCPP.KEY_FUNCTION, func) + "," + JSONObject.quote(EventFromCPP.KEY_PARAMS) + ":" + params + "}";
	}

	public native void sendEventToCPP(String msg);

	/** Returns the engine's answer. */
	public native String getCPPInfo(String msg);
}
