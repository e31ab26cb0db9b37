/*
 * Builds every API and web view address from one base URL, so changing the base moves all
 * endpoints together; WebViewHost holds the same host without scheme or path.
 */
package com.prirevia.android.util;

public class Urls {

    private static final String WebViewUrlBase = "https://www.sample-app.example/";

    public static final String ApiBase = WebViewUrlBase;

    // api url
    public static final String WebViewUserRegist = WebViewUrlBase + "api/user_regist";
    public static final String WebViewHome = WebViewUrlBase + "api/home";
    public static final String WebViewCoupon = WebViewUrlBase + "api/coupon";
    public static final String WebViewItem = WebViewUrlBase + "api/item";
    public static final String WebViewSearch = WebViewUrlBase + "api/search";
    public static final String WebViewScan = WebViewUrlBase + "api/scan";
    /**
     * These three end in a slash, unlike the others, so text appended to them becomes a further
     * path segment.
     */
    public static final String WebViewBeacon = WebViewUrlBase + "api/beacon_view/";
    public static final String WebViewGeoPush = WebViewUrlBase + "api/geo_push_view/";
    public static final String WebViewPush = WebViewUrlBase + "api/push/";


    public static final String WebViewHost = "www.sample-app.example";

}
