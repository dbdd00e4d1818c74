/*
 * Passes in-app purchase messages between the native side, reached through EventSender, and the
 * Java purchase code. HandleMsgFromNativeJava reads a function name and a params object from
 * incoming JSON. It forwards pay info and consume results back out through EventSender, or hands
 * the purchase result to payResult, which reports it for tracking. handleInAppManageMessage sends
 * separately named calls on to the InAppManage singleton. All callers share one instance, and
 * setEventSender must run before any method that uses the sender or the activity.
 */
package com.cylatra.gamehelp;

import com.inapp.util.InAppManage;
import com.cylatra.seaofwar.TDMainActivity;
import com.utils.EventFromCPP;
import com.utils.EventSender;

import org.json.JSONException;
import org.json.JSONObject;

public class TDMessageHandle {
    /**
     * Created eagerly, and the constructor is private, so sharedInstance is the only way to reach
     * this handler.
     */
    private static TDMessageHandle instance = new TDMessageHandle();
    private EventSender mEventSender = null;
    TDMainActivity mainActivity = null;
    private  TDMessageHandle() {

    }

    /**
     * getInAppPublicKey, sendPayInfo and sendConsumeResult use mEventSender directly, so they need
     * this call first; payResult does nothing until an activity is supplied here.
     */
    public void setEventSender(EventSender eventSender,TDMainActivity activity) {
        mEventSender = eventSender;
        mainActivity = activity;
    }

    public static TDMessageHandle sharedInstance() {
        return instance;
    }

    /**
     * The input must hold a KEY_FUNCTION string and a KEY_PARAMS object; if either is missing, a
     * JSONException is thrown and printed, and the message is dropped. Null input and unknown
     * function names are ignored without a trace.
     */
    public void HandleMsgFromNativeJava(final JSONObject jObj) {
        if(jObj != null) {
                    try {
                        String func = jObj.getString(EventFromCPP.KEY_FUNCTION);
                        JSONObject params = jObj.getJSONObject(EventFromCPP.KEY_PARAMS);
                        switch (func) {
                            case "InAppManage::sendConsumeResult":
                                // Both forwarding cases turn params back into a string for
                                // EventSender, while payResult receives the parsed object.
                                sendConsumeResult(params.toString());
                                break;
                            case "InAppManage::sendPayInfo":
                                sendPayInfo(params.toString());
                                break;
                            case "InAppManage::payResult":
                                payResult(params);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

        }
    }

    /**
     * Missing fields do not fail: optString yields an empty string and optInt yields 0, so for
     * example PayPurchase with no lvSum passes 0.
     */
    public void handleInAppManageMessage(String func, JSONObject params) {
        if (params != null) {
            switch (func) {
                case "InAppManage::PayGoogle":
                            InAppManage.sharedInstance().PayGoogle(params.optString("itemType"), params.optString("purchaseInfo"), params.optString("signature"));
                    break;
                case "InAppManage::PayPurchase":
                            InAppManage.sharedInstance().PayPurchase(params.optString("sku"), params.optString("payload"), params.optInt("lvSum"));
                    break;
                case "InAppManage::gotoGooglePlay":
                            InAppManage.sharedInstance().gotoGooglePlay();
                    break;
                case "InAppManage::PayErrorInfo":
                            InAppManage.sharedInstance().PayErrorInfo(params.optString("errorInfo"));
                    break;
                case "InAppManage::QueryInventoryAsync":
                            InAppManage.sharedInstance().QueryInventoryAsync();
                    break;
                case "InAppManage::checkError":
                            InAppManage.sharedInstance().checkError();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Sends a request with an empty payload and returns the reply string that getCPPInfo gives
     * back.
     */
    public String getInAppPublicKey() {
        String Params = "";
        String msg = EventSender.formatMsg("GameKey::InAppPublicKey", Params);
        return mEventSender.getCPPInfo(msg);
    }
    public void sendPayInfo(String Params) {
        String msg = EventSender.formatMsgWithNot("CPayAdapter::sendPayInfo", Params);
        mEventSender.sendEventToCPP(msg);
    }
    public void sendConsumeResult(String Params) {
        String msg = EventSender.formatMsgWithNot("CPayAdapter::sendConsumeResult", Params);
        mEventSender.sendEventToCPP(msg);
    }
    /**
     * Maps each known SKU to a fixed KRW price and reports it with lvSum; an unknown SKU is still
     * reported, with price 0. For example, the gem_3 SKU with lvSum 5 becomes dotracePurchase(sku,
     * 11000, "KRW", 5).
     */
    public void payResult(JSONObject Params) {
        if (mainActivity != null) {
            String sku = Params.optString("sku");
            int lvSum = Params.optInt("lvSum");
            float price = 0;
            switch (sku) {
                case "com.nfl.game.kr.copg.gem_0":
                    price = 5500;
                    break;
                case "com.nfl.game.kr.copg.gem_1":
                    price = 3300;
                    break;
                case "com.nfl.game.kr.copg.gem_2":
                    price = 5500;
                    break;
                case "com.nfl.game.kr.copg.gem_3":
                    price = 11000;
                    break;
                case "com.nfl.game.kr.copg.gem_4":
                    price = 22000;
                    break;
                case "com.nfl.game.kr.copg.gem_5":
                    price = 55000;
                    break;
                case "com.nfl.game.kr.copg.gem_6":
                    price = 110000;
                    break;
                case "com.nfl.game.kr.copg.gem_p1":
                    price = 9900;
                    break;
                case "com.nfl.game.kr.copg.gem_p2":
                    price = 49000;
                    break;
                case "com.nfl.game.kr.copg.gem_p3":
                    price = 110000;
                    break;
                default:
                    break;
            }

            mainActivity.dotracePurchase(sku, price, "KRW", lvSum);
        }
    }
}
