/*
 * Declares the server endpoints as a Retrofit interface; Retrofit turns each method into a
 * form-encoded POST whose path is resolved against the base address and whose parameters become
 * the form fields named by @Field. Every method sends the same six fields, uid, device_token,
 * lang, device, lat and lon, and the geo log call also sends data. Each returns an RxJava
 * Observable that Gson fills from the response body, and no request is made until it is
 * subscribed.
 */
package com.prirevia.android.apiutil.api;

import com.prirevia.android.apiutil.entity.BeaconEntity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.apiutil.entity.MenuEntity;
import com.prirevia.android.apiutil.entity.UidstateEntity;
import com.prirevia.android.apiutil.entity.VersionEntity;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface PostApi {

    /**
     * The reply must be one JSON object, mapped to VersionEntity; the double lat and lon are sent
     * as text, so 35.0 goes out as 35.0.
     */
    @POST("api/version/")
    @FormUrlEncoded
    Observable<VersionEntity> getVersion(@Field("uid") String uid,
                                         @Field("device_token") String device_token,
                                         @Field("lang") String lang,
                                         @Field("device") String device,
                                         @Field("lat") double lat,
                                         @Field("lon") double lon
    );

    /**
     * The reply must be a JSON array; Gson maps each element to a MenuEntity.
     */
    @POST("api/menu/")
    @FormUrlEncoded
    Observable<List<MenuEntity>> getMenuList(@Field("uid") String uid,
                                             @Field("device_token") String device_token,
                                             @Field("lang") String lang,
                                             @Field("device") String device,
                                             @Field("lat") double lat,
                                             @Field("lon") double lon
    );

    /**
     * The reply is a JSON array of GeoEntity objects.
     */
    @POST("api/geo_push/")
    @FormUrlEncoded
    Observable<List<GeoEntity>> getGeopush(@Field("uid") String uid,
                                           @Field("device_token") String device_token,
                                           @Field("lang") String lang,
                                           @Field("device") String device,
                                           @Field("lat") double lat,
                                           @Field("lon") double lon
    );

    /**
     * The reply is a JSON array of BeaconEntity objects.
     */
    @POST("api/beacon/")
    @FormUrlEncoded
    Observable<List<BeaconEntity>> getBeacon(@Field("uid") String uid,
                                             @Field("device_token") String device_token,
                                             @Field("lang") String lang,
                                             @Field("device") String device,
                                             @Field("lat") double lat,
                                             @Field("lon") double lon
    );

    /**
     * The reply is a single UidstateEntity object.
     */
    @POST("api/uid_status/")
    @FormUrlEncoded
    Observable<UidstateEntity> getUidStatus(@Field("uid") String uid,
                                            @Field("device_token") String device_token,
                                            @Field("lang") String lang,
                                            @Field("device") String device,
                                            @Field("lat") double lat,
                                            @Field("lon") double lon
    );

    /**
     * The data string is URL-encoded into the data field, and the reply is parsed as one
     * GeoLogEntity.
     */
    @POST("api/geo_log/")
    @FormUrlEncoded
    Observable<GeoLogEntity> getGeoLog(@Field("uid") String uid,
                                       @Field("device_token") String device_token,
                                       @Field("lang") String lang,
                                       @Field("device") String device,
                                       @Field("lat") double lat,
                                       @Field("lon") double lon,
                                       @Field("data") String data);

}
