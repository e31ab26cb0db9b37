/*
 * Gathers app-wide helpers for fragment navigation, opening links outside the app, loading web
 * views, reading version and network state, and posting notifications. postParam builds the uid,
 * device token, language, device and last-location query from SharedPreferenceUtil and getUUID;
 * the GET initWebView appends it to the URL, while the POST variant sends whatever body the caller
 * passes.
 */
package com.prirevia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirevia.android.R;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.webview.MyWebViewClient;

import java.util.Date;
import java.util.UUID;

public class Utils {

    public static final int PUSH_TYPE_GEO = 100;
    public static final int PUSH_TYPE_BEACON = 101;
    public static final int PUSH_TYPE_LUCKY_TO_MAIN = 201;

    public static void nextFragment(Fragment nextView, String next, FragmentManager manager) {

        // Replaces whatever fills main_container and records the step on the back stack under the
        // same name as the tag, so the back key returns to the previous fragment.
        manager.beginTransaction()
                .replace(R.id.main_container, nextView, next)
                .addToBackStack(next)
                .commit();
    }

    /**
     * アプリ外のブラウザでリンクを開く
     */
    public static void openBrowser(Activity context, String url) {
        // An implicit view intent lets the system pick the handling app; with none installed,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    /**
     * 引数のWebViewにurlを読み込む
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView, String url, Activity activity) {
        webView.setWebViewClient(new MyWebViewClient(activity));
        webView.getSettings().setJavaScriptEnabled(true);
        // https,http混在コンテンツ読み込み
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // http images and media still load into https pages; http scripts and frames don't.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Joins with & when the URL already has a query and ? otherwise, e.g. .../api/home becomes
        // .../api/home?uid=..., while .../api/item?id=3 becomes .../api/item?id=3&uid=....
        if (url.contains("?")) {
            url += "&" + postParam(activity.getApplicationContext());
        } else {
            url += "?" + postParam(activity.getApplicationContext());
        }
        L.d(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // ソフトウェアレイヤーで描画
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        webView.loadUrl(url);
    }

    /**
     * 引数のWebViewにurlをPOSTで読み込む
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView, String url, String postParam, Activity activity) {
        webView.setWebViewClient(new MyWebViewClient(activity));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // ソフトウェアレイヤーで描画
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        L.d(postParam);

        // Unlike the GET variant, no mixed-content mode is set and no parameters are added; the
        // body is the caller's string as bytes in the platform default charset, sent as a form
        // post.
        webView.postUrl(url, postParam.getBytes());
    }

    /**
     * playstoreのアプリ詳細を開く
     */
    public static void goPlayStore(Activity context) {
        // A market: URI pointing at this app's own package id, opened by whichever installed app
        // handles it.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * ネットワーク接続判定
     */
    public static boolean netWorkCheck(Context con) {
        //ネットワークの状態を取得
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; otherwise the connected state decides.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null) {
            //接続状態を返す
            return ni.isConnected();

        } else {
            //ネットワーク情報なし
            return false;
        }
    }

    /**
     * Builds a query string, e.g.
     * "uid=...&device_token=...&lang=ja&device=Android%2FAndroid%207.0%2FPixel&lat=..&lon=..". The
     * token and the device info are URL-encoded, since they may hold spaces or reserved characters.
     */
    public static String postParam(Context con) {
        SharedPreferenceUtil spUtil = new SharedPreferenceUtil(con);
        // Last saved location, read from the JSON string stored under GEOLOG_NEW, with an empty
        // string as default when nothing was saved.
        GeoLogEntity geoLogEntity = GeoLogEntity.fromJson(spUtil.get(SharedPreferenceUtil.GEOLOG_NEW, ""));

        String postParam = "";
        // The uid and language are inserted as is, unlike the token and device info below.
        postParam += "uid=" + getUUID(con) + "&";
        postParam += "device_token=" + Uri.encode(spUtil.get(SharedPreferenceUtil.SP_DEVICE_TOKEN, "")) + "&";
        postParam += "lang=" + con.getString(R.string.lang) + "&";
        postParam += "device=" + Uri.encode(deviceInfo()) + "&";
        postParam += "lat=" + geoLogEntity.getLat() + "&";
        postParam += "lon=" + geoLogEntity.getLon();
        return postParam;
    }

    public static String deviceInfo() {
        String buildVersionRelease = Build.VERSION.RELEASE;
        String platform = Build.MODEL;
        L.d("Android/" + "Android " + buildVersionRelease + "/" + platform);
        // Gives e.g. Android/Android 7.0/Pixel; the same text is logged first.
        return "Android/" + "Android " + buildVersionRelease + "/" + platform;
    }

    public static String getUUID(Context con) {
        SharedPreferenceUtil spUtil = new SharedPreferenceUtil(con);
        String uuid = spUtil.get(SharedPreferenceUtil.SP_UUID, "");
        // An empty stored value means no id yet, so one random UUID is made and saved; later calls
        // return that same id.
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            spUtil.set(SharedPreferenceUtil.SP_UUID, uuid);
        }
        return uuid;
    }

    public static void makeNotification(final Context context, String title, String message, Intent notifyIntent) {

        // Current time in milliseconds cast to int, used both as the pending intent request code
        // and as the notification id, so notifications posted at different moments don't replace
        // each other; FLAG_ONE_SHOT lets the intent fire only once.
        int notiId = (int) new Date().getTime();
        // Intentの情報作成
        PendingIntent pi = PendingIntent.getActivity(context, notiId,
                notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // Auto cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Big text style shows the whole message when the notification is expanded, not just one
        // line.
        Notification notification = new NotificationCompat.BigTextStyle(notificationBuilder).bigText(message).build();
        mNotificationManager.notify(notiId, notification);
    }

    /**
     * The string resource holds a mipmap name that is looked up at run time; getIdentifier returns
     * 0 when no mipmap of that name exists.
     */
    public static int getLocalMipmap(Context context, int id) {
        String name = context.getString(id);
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
