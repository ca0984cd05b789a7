/*
 * Holds app-wide values in static fields. Its getters and setters keep the user id and phone in
 * the "bridanix" shared preferences file.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.content.Context;

/**
 *
 * 用于存储一些静态信息
 * */
public class StaticStrings {
    public static String user_id = "";
    public static String live_type = "1";
    public static String card_num = "";
    public static double order_price = 1;
    public static String order_name = "测试支付";
    public static String osname = "";
    public static String subscriberId = "";
    /**
     * Set by DemoIntentService when the push client id arrives; empty until then.
     */
    public static String getuicid="";
    //内网探测地址
    public static String probe_url = System.getProperty("probe.url", "http://10.6.8.80:8080/");
    /**
     * A non-empty in-memory user_id wins; otherwise the stored value is returned, or "" when none
     * is stored.
     */
    public static String getUser_id(Context context) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context, "bridanix");
        if (user_id.equals("")) {
            return sharedPreferencesHelper.getSharedPreference("user_id", "").toString();
        } else {
            return user_id;
        }
    }

    /**
     * Writes only to preferences and leaves user_id as it is, so a non-empty in-memory id still
     * wins in getUser_id.
     */
    public static void setUser_id(Context context, String userId) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context, "bridanix");
        sharedPreferencesHelper.put("user_id", userId);
    }

    public static String getUser_phone(Context context) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context, "bridanix");

        return sharedPreferencesHelper.getSharedPreference("user_phone", "").toString();

    }

    public static void setUser_phone(Context context, String phone) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context, "bridanix");
        sharedPreferencesHelper.put("user_phone", phone);
    }

    /**
     * Prefixed to every path by HttpRequestUtils.post_req; GSYH_SECRET starts each request's sign
     * value.
     */
    public static final String GSYS_SERVICE="http://www.service.example:18009/";
    public static final String GSYH_SECRET="YOUR_SIGN_SECRET";

}
