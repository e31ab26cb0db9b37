/*
 * Sends form-encoded POST requests to the server and delivers the parsed replies to a caller's
 * RxJava Observer on the Android main thread. One lazily created instance holds a single Retrofit
 * client, built with a Gson converter, an RxJava call adapter and an HTTP logger that prints
 * bodies only in debug builds. Each request method reads the device token and the last stored
 * position from shared preferences, adds the device id, language string and device info, and
 * passes the resulting Observable to subscribe, which runs the call on a new thread. The
 * preferences helper is replaced on every request, so it holds the last caller's Context.
 */
package com.prirevia.android.apiutil;

import android.app.Activity;
import android.content.Context;

import com.prirevia.android.R;
import com.prirevia.android.apiutil.api.PostApi;
import com.prirevia.android.apiutil.entity.BeaconEntity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.apiutil.entity.LatLng;
import com.prirevia.android.apiutil.entity.MenuEntity;
import com.prirevia.android.apiutil.entity.UidstateEntity;
import com.prirevia.android.apiutil.entity.VersionEntity;
import com.prirevia.android.util.AppConfig;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiManager {

    private Context mContext;
    /**
     * Replaced on each request with a helper for that request's Context; getNowLatLon reads it, so
     * it must be set first.
     */
    private SharedPreferenceUtil mSp;

    /**
     * The single shared instance; null until getStaticApi first runs.
     */
    private static ApiManager apiManager;

    /**
     * Built once by initApi; every request method creates its PostApi implementation from it.
     */
    private Retrofit retrofit;


    /**
     * Lazily builds one instance on first use; the check is not synchronized, so calls are
     * expected from one thread. The system property prirevia.api.base overrides the base address.
     */
    public static ApiManager getStaticApi() {
        if (apiManager == null) {
            apiManager = new ApiManager();
            // initApi must run before any request method, because they all use retrofit.
            apiManager.initApi(System.getProperty("prirevia.api.base", "https://www.api-host.example/"));
        }
        return apiManager;
    }

    // Loading

    public ApiManager startProgress(Activity activity) {
        DialogUtils.makeProgress(activity);
        // Returns the shared instance so calls can chain, as in
        // getStaticApi().startProgress(activity).getMenu(observer, context).
        return apiManager;
    }


    //Api

    public void getMenu(final Observer observer, final Context context) {
        // Retrofit builds the PostApi implementation from the interface's annotations, which give
        // the path and form fields.
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        // Must come after the line above, since getNowLatLon reads mSp; the position is the one
        // last stored under geolog_new.
        LatLng latLng = getNowLatLon();
        Observable<List<MenuEntity>> observable =
                postApi.getMenuList(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude);
        // No request is sent until subscribe attaches the observer; results and errors reach it on
        // the main thread.
        subscribe(observable, observer);
    }

    public void getGeoSpot(final Observer observer, final Context context) {
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        LatLng latLng = getNowLatLon();
        Observable<List<GeoEntity>> observable =
                postApi.getGeopush(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude);
        subscribe(observable, observer);
    }

    public void getVersion(final Observer observer, final Context context) {
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        LatLng latLng = getNowLatLon();
        Observable<VersionEntity> observable =
                postApi.getVersion(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude);
        subscribe(observable, observer);
    }

    public void getbeacon(final Observer observer, final Context context) {
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        LatLng latLng = getNowLatLon();

        Observable<List<BeaconEntity>> observable =
                postApi.getBeacon(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude);
        subscribe(observable, observer);
    }

    public void getUidStatus(final Observer observer, final Context context) {
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        LatLng latLng = getNowLatLon();
        Observable<UidstateEntity> observable =
                postApi.getUidStatus(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude);
        subscribe(observable, observer);
    }

    /**
     * Sends the same fields as the other requests plus data, as an extra form field to
     * api/geo_log/.
     */
    public void postGeoLog(final Observer observer, final Context context, final String data) {
        final PostApi postApi = retrofit.create(PostApi.class);
        mSp = new SharedPreferenceUtil(context);
        LatLng latLng = getNowLatLon();
        Observable<GeoLogEntity> observable =
                postApi.getGeoLog(Utils.getUUID(context),
                        mSp.get("sp_device_token", ""),
                        context.getString(R.string.lang),
                        Utils.deviceInfo(),
                        latLng.latitude,
                        latLng.longitude,
                        data);
        subscribe(observable, observer);
    }


    // Private methods

    //API
    private void initApi(String apiBase) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Level BODY logs the headers and bodies of every request and response; NONE logs nothing.
        if (AppConfig.isDebug())
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        else
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);


        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // Retrofit rejects a base address that does not end in a slash; the relative paths in
        // PostApi are resolved against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(apiBase)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();


    }

    //Subscribe
    private void subscribe(Observable observable, Observer observer) {
        // subscribeOn(newThread) starts a new thread for each network call; observeOn moves
        // onNext, onError and onCompleted to the Android main thread so the observer can update
        // views.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private LatLng getNowLatLon() {
        // Reads the saved position JSON from preferences; mSp must already hold a helper, and only
        // the request methods set it.
        GeoLogEntity geoLogEntity = GeoLogEntity.fromJson(mSp.get("geolog_new", ""));
        // Copies lat and lon into a LatLng so each request can send them as the lat and lon form
        // fields.
        return new LatLng(geoLogEntity.getLat(), geoLogEntity.getLon());
    }
}
