/*
 * Reports game and account events to AppsFlyer. initTracking registers the SDK with a conversion
 * listener whose callbacks only log, and the other methods build a HashMap of event values and
 * pass it to AppsFlyerLib.trackEvent with Constant.activity as the context. The fixed-event
 * methods fill af_param_1 onward from their arguments and add Constant.channel as af_param_10. The
 * two tracking overloads accept caller-defined events, either as a ready map or as a JSON string.
 * Exceptions raised while building or sending an event are caught and logged, so a failed event
 * does not reach the caller.
 */
package com.bravalio.platform.android;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class XinydTracking {

    private static final String TAG = "XinydTracking";

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Holds event names of this SDK's own; XYD_CREATE_PLAYER is the name createPlayerTracking
     * sends.
     */
    private class XinydTrackingEvent {
        public static final String XYD_CREATE_PLAYER = "xyd_create_player";
    }

    /**
     * Registers the dev key and a listener with the AppsFlyer singleton. Each callback only writes
     * a log line, so conversion and attribution data are neither stored nor forwarded.
     */
    public static void initTracking(Context context) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionFailure(String error) {
                XinydUtils.logE("onInstallConversionFailure: " + error);
            }

            @WorkerThread
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                XinydUtils.logE("onInstallConversionDataLoaded");
            }

            @Override
            public void onAttributionFailure(String error) {
                XinydUtils.logE("onAttributionFailure: " + error);
            }

            @WorkerThread
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                XinydUtils.logE("onAppOpenAttribution");
            }
        };

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, context);
    }

    /**
     * Sends a LOGIN event. With a null user the map stays empty, so not even the channel is
     * attached.
     */
    public static void loginTracking(XinydUser xinydUser) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (xinydUser != null) {
                eventValue.put("af_param_1", xinydUser.getUserId());
                eventValue.put("af_param_2", xinydUser.getUserType());
                eventValue.put("af_param_10", Constant.channel);
            }
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LOGIN, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "login Tracking exception", 8);
        }
    }

    /**
     * Same layout as loginTracking but sent as COMPLETE_REGISTRATION; a null user again gives an
     * empty value map.
     */
    public static void registerTracking(XinydUser xinydUser) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (xinydUser != null) {
                eventValue.put("af_param_1", xinydUser.getUserId());
                eventValue.put("af_param_2", xinydUser.getUserType());
                eventValue.put("af_param_10", Constant.channel);
            }
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "register Tracking exception", 8);
        }
    }

    /**
     * Each argument is added only when non-null, while af_param_10 always carries the channel. For
     * example, uid "u1" with the other arguments null gives only af_param_1 and af_param_10, with
     * af_param_2 absent rather than null.
     */
    public static void createPlayerTracking(String uid, String server_id, String player_id, String player_name) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (uid != null) {
                eventValue.put("af_param_1", uid);
            }
            if (server_id != null) {
                eventValue.put("af_param_2", server_id);
            }
            if (player_id != null) {
                eventValue.put("af_param_3", player_id);
            }
            if (player_name != null) {
                eventValue.put("af_param_4", player_name);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, XinydTrackingEvent.XYD_CREATE_PLAYER, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "createPlayer Tracking exception", 8);
        }
    }

    /**
     * The level is always reported as the integer 10 under the standard LEVEL key. The other
     * arguments follow the null-skipping layout of createPlayerTracking, with extras as
     * af_param_5.
     */
    public static void playerLevelTenTracking(String uid, String server_id, String player_id, String player_name, String extras) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.LEVEL, 10);
            if (uid != null) {
                eventValue.put("af_param_1", uid);
            }
            if (server_id != null) {
                eventValue.put("af_param_2", server_id);
            }
            if (player_id != null) {
                eventValue.put("af_param_3", player_id);
            }
            if (player_name != null) {
                eventValue.put("af_param_4", player_name);
            }
            if (extras != null) {
                eventValue.put("af_param_5", extras);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "playerLevelTen Tracking exception", 8);
        }
    }

    /**
     * Same parameter layout as playerLevelTenTracking, without the level entry, sent as
     * TUTORIAL_COMPLETION.
     */
    public static void playerCompleteTutorial(String uid, String server_id, String player_id, String player_name, String extras ) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            if (uid != null) {
                eventValue.put("af_param_1", uid);
            }
            if (server_id != null) {
                eventValue.put("af_param_2", server_id);
            }
            if (player_id != null) {
                eventValue.put("af_param_3", player_id);
            }
            if (player_name != null) {
                eventValue.put("af_param_4", player_name);
            }
            if (extras != null) {
                eventValue.put("af_param_5", extras);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "playerLevelTen Tracking exception", 8);
        }
    }

    /**
     * The amount is stored as given, even when null or empty, and the currency is always USD. The
     * other three values are added only when TextUtils.isEmpty is false, so null and "" are both
     * skipped. For amount "4.99" and productId "gem_pack" with the rest empty, the map holds
     * REVENUE, CONTENT_ID, CURRENCY and af_param_10.
     */
    public static void purchaseTracking(String amount, String productTypeId, String productId, String openId) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, amount);
            if (!TextUtils.isEmpty(productTypeId)) {
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, productTypeId);
            }
            if (!TextUtils.isEmpty(productId)) {
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
            }
            eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
            if (!TextUtils.isEmpty(openId)) {
                eventValue.put("af_param_1", openId);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.PURCHASE, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "purchase Tracking exception", 8);
        }
    }

    /**
     * Unlike the other methods, uid and inviteUid are put without null checks; HashMap accepts
     * null values, so a null id stays in the map as a null entry.
     */
    public static void inviteTracking(String uid, String inviteUid) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_param_1", uid);
            eventValue.put("af_param_2", inviteUid);
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.INVITE, eventValue);
        } catch (Exception e) {
            XinydDebug.log(TAG, "invite Tracking exception", 8);
        }
    }

    /**
     * Sends a caller-named event with the caller's own map, which is changed in place by adding
     * af_param_10. A null or empty name returns before anything is logged or sent. A null map
     * fails on put, and the catch then logs the name and map.
     */
    public static void tracking(String eventName, Map<String, Object> values) {
        if (eventName == null || "".equals(eventName)) {
            return;
        }
        XinydUtils.logE("af tracking eventName: " + eventName);
        try {
            values.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, values);
            XinydUtils.logE(eventName + " tracking end");
        } catch (Exception e) {
            XinydDebug.log(TAG, "user define Tracking exception", 8);
            XinydDebug.log(TAG,"eventName:" + (eventName == null ? "" : eventName), 8);
            XinydDebug.log(TAG,"extras:" + (values == null ? "" : values), 8);
        }
    }

    /**
     * Parses param as a JSON object and picks one of two paths by its revenue field, which
     * optString reads as "" when absent. A non-empty revenue sends a PURCHASE and ignores key and
     * every other field. Otherwise key selects the event. Malformed JSON, or a null key reaching
     * the switch, throws inside the try and only prints a stack trace, so nothing is sent.
     */
    public static void tracking(String key, String param) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            JSONObject jsonObject = new JSONObject(param);

            String revenue = jsonObject.optString("revenue", "");
            if (TextUtils.isEmpty(revenue)) {
                // Map each JSON value to af_param_1, af_param_2, ... in iteration order
                int i = 1;
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String nextKey = iterator.next();
                    // Two keys fill af_param_1 and af_param_2 in the order keys() yields them. A
                    // tenth key would take af_param_10, which the channel then replaces when it is
                    // set.
                    String value = jsonObject.getString(nextKey);
                    eventValue.put("af_param_" + i, value);
                    i++;
                }
                // Here the channel is added only when non-empty, whereas the revenue branch below
                // adds it unconditionally.
                if (!TextUtils.isEmpty(Constant.channel)) {
                    eventValue.put("af_param_10", Constant.channel);
                }
                // Five shorthand keys map to standard AppsFlyer event types; for example
                // "af_login" becomes AFInAppEventType.LOGIN.
                switch (key) {
                    case "af_regist":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
                        break;
                    case "af_login":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LOGIN, eventValue);
                        break;
                    case "af_tutorial":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
                        break;
                    case "af_level":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
                        break;
                    case "af_invite":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.INVITE, eventValue);
                        break;
                    // Any other key is used verbatim as the AppsFlyer event name.
                    default:
                        XinydUtils.logE("af tracking ----> " + key);
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, key, eventValue);
                        break;
                }
            } else {
                // Revenue is sent as the JSON string value, not as a number, together with a fixed
                // USD currency.
                eventValue.put(AFInAppEventParameterName.REVENUE, jsonObject.optString("revenue", ""));
                eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
                eventValue.put("af_param_10", Constant.channel);
                AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.PURCHASE, eventValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
