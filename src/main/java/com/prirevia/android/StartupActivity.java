/*
 * Runs a splash screen that works through a chain of startup checks and downloads, then opens the
 * registration or main screen. Each resume starts getData at the network check, and every step
 * before the final status check calls getData with the next DataType on success: network,
 * location, app version, posting stored geo logs, geo spots, beacons, then the user's status.
 * Network and API failures show a notice dialog over dialogBg and set progressStop, which halts
 * the fake progress animation. The dialog's reconnect button reruns only the failed step and
 * restarts the animation. SharedPreferenceUtil keeps the state carried between launches: the push
 * token, geo items and logs, beacon items, the tutorial flag and a profile-prompt counter.
 */
package com.prirevia.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.activtiy.RegistActivity;
import com.prirevia.android.apiutil.ApiManager;
import com.prirevia.android.apiutil.entity.BeacomMEntity;
import com.prirevia.android.apiutil.entity.BeaconEntity;
import com.prirevia.android.apiutil.entity.GeoEntity;
import com.prirevia.android.apiutil.entity.GeoLogEntity;
import com.prirevia.android.apiutil.entity.TmpGeoMEntity;
import com.prirevia.android.apiutil.entity.UidstateEntity;
import com.prirevia.android.apiutil.entity.VersionEntity;
import com.prirevia.android.dialog.CustomDialog;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observer;

/**
 * Every screen started from here is followed by finish(), so the splash does not stay on the back
 * stack once the chain ends.
 */
public class StartupActivity extends Activity {

    /**
     * Latest dialog shown by any step; each new dialog overwrites it, and onPause dismisses only
     * the one held here.
     */
    private CustomDialog mDialog;
    /**
     * Set to this in onCreate so the anonymous listeners and observers can pass the activity to
     * GAUtils.
     */
    private Activity mActivity;
    /**
     * Shared stop flag for the progress animation: failure paths and the missing-permission path
     * set it, and retry clicks and a granted permission clear it. addProgress checks it before
     * each tick.
     */
    private boolean progressStop = false;
    /**
     * Seeded with the current time in onCreate; used only for the 0 to 4 step size in addProgress.
     */
    Random random;

    /**
     * Package-private rather than private because the generated ViewBinder assigns these fields
     * directly.
     */
    @Bind(R.id.splash_progress)
    ProgressBar progressBar;
    @Bind(R.id.splash_dialog_bg)
    RelativeLayout dialogBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        L.d("token => " + FirebaseInstanceId.getInstance().getToken());
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        // Written on every create, so the stored token follows whatever Firebase reports at
        // launch.
        sp.set("sp_device_token", FirebaseInstanceId.getInstance().getToken());
        // The dim background is shown only while a dialog is up, so it starts hidden.
        dialogBg.setVisibility(View.GONE);
        mActivity = this;
        random = new Random(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        GAUtils.sendScreen(this, "sc_launch");
        // This runs on every resume, so the whole chain starts again from the network check after
        // the permission answer (this is how it goes on once allowed) or the Play Store.
        getData(DataType.NetWork);

        // Starts a tick loop on each resume. It does nothing if progressStop is still true, for
        // example after onPause dismissed an error dialog that was never retried.
        addProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog does not outlive the pause; the following onResume reruns the chain and may
        // show a new one.
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Each call adds a random 0 to 4 to the bar. While the new value is below 85, it schedules
     * itself again 100 ms later on a new Handler. Example: 82 plus 3 gives 85, so no further tick
     * is scheduled and the bar waits for checkProfile to set 95.
     */
    private void addProgress() {
        if(progressStop) {
            L.d("stop");
        } else {
            int p = progressBar.getProgress();
            p = p + random.nextInt(5);
            progressBar.setProgress(p);

            if(p < 85) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addProgress();
                    }
                }, 100);
            }
        }

    }

    /**
     * Routes by the server status. The string 1 goes on to the tutorial or the main screen. Any
     * other value counts launches under profile_count and leads to registration, with a
     * register-or-skip dialog once the count reaches 5.
     */
    private void nextView(String status) {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        // Compared with equals, so only the exact string 1 takes this branch.
        if(status.equals("1")) {
            L.d("state:1");
            progressBar.setProgress(100);
            Intent intent;
            // is_view_tuto defaults to true, so a user with nothing stored goes to RegistActivity
            // in tutorial mode with isRegist false rather than to MainActivity.
            if (sp.get("is_view_tuto", true)) {
                intent = new Intent(this, RegistActivity.class);
                intent.putExtra("isRegist", false);
                intent.putExtra("isViewTuto", true);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            L.d("state:0");
            // -1 means no count has been stored yet.
            int count = sp.get("profile_count", -1);
            L.d("count:" + count);

            // First launch with a non-1 status: store 0 and go straight to registration with the
            // tutorial.
            if(count == -1) {
                sp.set("profile_count", 0);
                Intent intent = new Intent(this, RegistActivity.class);
                intent.putExtra("isRegist", true);
                intent.putExtra("isViewTuto", true);
                startActivity(intent);
                finish();
            } else {
                // Worked example: stored 3 becomes 4, is saved, and the user goes to registration.
                // Stored 4 becomes 5, which resets to 0 and shows the dialog instead.
                count = count + 1;

                if(count == 5) {
                    count = 0;
                    sp.set("profile_count", count);

                    // This is the only branch of nextView that leaves the activity open; both
                    // dialog buttons hide dialogBg, log a click, start the next screen and finish.
                    dialogBg.setVisibility(View.VISIBLE);
                    GAUtils.sendScreen(mActivity, "sc_launch_profile");

                    mDialog = DialogUtils.makeCustom(this,
                            R.string.dialog_notice,
                            R.string.dialog_profile,
                            R.string.dialog_button_regist,
                            R.string.dialog_button_skip_regist,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogBg.setVisibility(View.GONE);

                                    GAUtils.sendClickAction(mActivity, "bt_launch_profile_regist");

                                    Intent intent = new Intent(StartupActivity.this, RegistActivity.class);
                                    intent.putExtra("isRegist", true);
                                    // The register button passes the stored tutorial flag through
                                    // unchanged.
                                    intent.putExtra("isViewTuto", sp.get("is_view_tuto", true));
                                    startActivity(intent);
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogBg.setVisibility(View.GONE);

                                    GAUtils.sendClickAction(mActivity, "bt_launch_profile_skip");

                                    Intent intent;
                                    // Skip still opens RegistActivity with isRegist true while the
                                    // tutorial flag is set; only with the flag cleared does it
                                    // reach MainActivity.
                                    if (sp.get("is_view_tuto", true)) {
                                        intent = new Intent(StartupActivity.this, RegistActivity.class);
                                        intent.putExtra("isRegist", true);
                                        intent.putExtra("isViewTuto", true);
                                    } else {
                                        intent = new Intent(StartupActivity.this, MainActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            });
                } else {
                    // Any count other than 5 after the increment is saved, and the launch goes to
                    // registration without the dialog.
                    sp.set("profile_count", count);

                    Intent intent = new Intent(this, RegistActivity.class);
                    intent.putExtra("isRegist", true);
                    // isViewTuto copies the stored flag, which defaults to true.
                    if(sp.get("is_view_tuto", true)) {
                        intent.putExtra("isViewTuto", true);
                    } else {
                        intent.putExtra("isViewTuto", false);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Each step calls this with its successor's DataType, so the order of the chain is fixed by
     * the steps themselves, not by the enum.
     */
    private void getData(DataType type) {
        switch (type) {
            case NetWork:
                checkNetWork();
                break;
            case Location:
                checkLocation();
                break;
            case Version:
                checkVersion();
                break;
            case Profile:
                checkProfile();
                break;
            case GeoSpot:
                getGeoSpot();
                break;
            case BeaconSpot:
                getBeaconSpot();
                break;
            case PostLog:
                postGeoLog();
                break;
            default:
                break;
        }
    }

    //スプラッシュ表示で呼び出し
    private void checkNetWork() {
        if(Utils.netWorkCheck(this)) {
            getData(DataType.Location);
        } else {
            //通信できないようであればダイアログ通知
            progressStop = true;
            dialogBg.setVisibility(View.VISIBLE);

            GAUtils.sendScreen(mActivity, "sc_launch_network");

            // The reconnect button reruns only checkNetWork; on success the chain carries on from
            // the location step as on a normal resume.
            mDialog = DialogUtils.makeCustom(this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogBg.setVisibility(View.GONE);

                            progressStop = false;

                            GAUtils.sendClickAction(mActivity, "bt_launch_network_retry");

                            //ダイアログ閉じた時に再度処理を行う
                            checkNetWork();
                            // checkNetWork runs before this tick fires. If it fails again,
                            // progressStop is already true by the time addProgress runs, so the
                            // bar stays still under the new dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addProgress();
                                }
                            }, 100);
                        }
                    }, null);
        }
    }

    //ネットワークつながっている時に呼び出し
    private void checkLocation() {
        // API 23 and above: a missing runtime permission stops the chain here, and the onResume
        // that follows an allowing answer runs it again. The chain continues if either fine or
        // coarse location is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 許可されているか確認
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Progress halts here. onRequestPermissionsResult clears the flag on a grant and
                // finishes the activity on a refusal.
                requestLocationPermission();
                progressStop = true;
                return;
            }
            getData(DataType.Version);
        } else {
            // Below API 23 there is no runtime permission, so the check is instead whether the GPS
            // or network provider is switched on.
            LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean gpsFlg = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean ntwFlg = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            L.d("gps : GPS Enabled is " + gpsFlg + " / NTW Enabled is " + ntwFlg);
            if (gpsFlg || ntwFlg) {
                getData(DataType.Version);
            } else {
                GAUtils.sendScreen(mActivity, "sc_launch_location");

                // With both providers off, the retry button only calls checkLocation again, so it
                // passes once the user has enabled one of them.
                progressStop = true;
                dialogBg.setVisibility(View.VISIBLE);
                mDialog = DialogUtils.makeCustom(this, R.string.dialog_notice, R.string.dialog_not_location, R.string.dialog_button_reconnect, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogBg.setVisibility(View.GONE);

                                progressStop = false;

                                GAUtils.sendClickAction(mActivity, "bt_launch_location_retry");

                                //ダイアログ閉じた時に再度処理を行う
                                checkLocation();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addProgress();
                                    }
                                }, 100);
                            }
                        }, null);
            }
        }
    }

    //位置情報許可されているときに呼び出される
    private void checkVersion() {
        ApiManager.getStaticApi().getVersion(new Observer<VersionEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any request error, not just a lost connection, shows the no-network notice with
                // a retry of this step.
                progressStop = true;
                dialogBg.setVisibility(View.VISIBLE);
                mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogBg.setVisibility(View.GONE);

                            progressStop = false;

                            //ダイアログ閉じた時に再度処理を行う
                            checkVersion();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addProgress();
                                }
                            }, 100);
                        }
                    }, null);
            }

            @Override
            public void onNext(VersionEntity o) {
                // Exact string match between the server version and the app's version name; any
                // difference, older or newer, shows the update dialog.
                if(o.getVersion().equals(Utils.getVersionName(StartupActivity.this))) {
                    getData(DataType.PostLog);
                } else {
                    // This dialog never clears progressStop. After the user comes back, onResume
                    // reruns the chain but the bar stays still.
                    progressStop = true;
                    dialogBg.setVisibility(View.VISIBLE);
                    GAUtils.sendScreen(mActivity, "sc_launch_version");
                    mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_new_version, R.string.dialog_button_update, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogBg.setVisibility(View.GONE);

                                    GAUtils.sendClickAction(mActivity, "bt_launch_version_update");

                                    Utils.goPlayStore(StartupActivity.this);
                                }
                            }, null);
                }
            }
        }, this);
    }

    /**
     * Uploads the geo logs kept in geopush_items before the spots are refreshed; with none stored,
     * it skips straight to the geo spot download.
     */
    private void postGeoLog() {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        TmpGeoMEntity spGeo = TmpGeoMEntity.fromJson(sp.get("geopush_items", ""));
        if(spGeo.getGeolog().size() == 0) {
            getData(DataType.GeoSpot);
        } else {
            // Only the log list is sent, serialized by Gson into one JSON string passed as the
            // request data.
            String data = new Gson().toJson(spGeo.getGeolog());
            ApiManager.getStaticApi().postGeoLog(new Observer<GeoLogEntity>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    progressStop = true;
                    dialogBg.setVisibility(View.VISIBLE);
                    mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogBg.setVisibility(View.GONE);

                                    progressStop = false;

                                    //ダイアログ閉じた時に再度処理を行う
                                    postGeoLog();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addProgress();
                                        }
                                    }, 100);
                                }
                            }, null);
                }

                @Override
                public void onNext(GeoLogEntity o) {
                    // The response body is ignored and the stored logs are left as they are; the
                    // chain just moves on.
                    getData(DataType.GeoSpot);
                }
            }, this, data);
        }
    }

    /**
     * Last step: asks the server for this user's status and hands it to nextView.
     */
    private void checkProfile() {
        ApiManager.getStaticApi().getUidStatus(new Observer<UidstateEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressStop = true;
                dialogBg.setVisibility(View.VISIBLE);
                mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogBg.setVisibility(View.GONE);

                            progressStop = false;

                            //ダイアログ閉じた時に再度処理を行う
                            checkProfile();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addProgress();
                                }
                            }, 100);
                        }
                    }, null);

            }

            @Override
            public void onNext(final UidstateEntity o) {
                // Holds the splash for one second before the bar is set to 95 and nextView leaves
                // the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(95);
                        nextView(o.getStatus());
                    }
                }, 1000);
            }
        }, this);
    }

    /**
     * Downloads the geo spot list; only onNext continues, through initData.
     */
    private void getGeoSpot() {
        ApiManager.getStaticApi().getGeoSpot(new Observer<List<GeoEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressStop = true;
                dialogBg.setVisibility(View.VISIBLE);
                mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogBg.setVisibility(View.GONE);

                            progressStop = false;

                            //ダイアログ閉じた時に再度処理を行う
                            getGeoSpot();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addProgress();
                                }
                            }, 100);
                        }
                    }, null);
            }

            @Override
            public void onNext(List<GeoEntity> o) {
                initData(o);
            }
        }, this);
    }

    /**
     * Replaces the stored geo items with the server list, keeping each spot's exit flag from the
     * stored item with the same id.
     */
    private void initData(List<GeoEntity> geoEntities) {
            //SharedPreferenceに入っており、取得したAPIデータと同じIDを持っていた時はExitを引き継ぐ
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        TmpGeoMEntity spGeo = TmpGeoMEntity.fromJson(sp.get("geopush_items", ""));

        ArrayList<GeoEntity> tmp = new ArrayList<>();
        // Example: the server returns ids A and B, and storage holds A with exit true plus C. The
        // result is A with exit true and B as sent, and C is dropped.
        for(GeoEntity entity : geoEntities) {
            // Linear search for each server entity; the first stored item with a matching id wins.
            for(GeoEntity g : spGeo.getItems()) {
                if(entity.getId().equals(g.getId())) {
                    entity.setExit(g.isExit());
                    break;
                }
            }
            tmp.add(entity);
        }

        // The fresh TmpGeoMEntity is given only the item list, so this code does not copy any
        // geolog held in the previous stored object.
        TmpGeoMEntity mEntity = new TmpGeoMEntity();
        mEntity.setItems(tmp);
        sp.set("geopush_items", mEntity.toJson());
        getData(DataType.BeaconSpot);
    }

    /**
     * Downloads the beacon list; only onNext continues, through setBeaconData.
     */
    private void getBeaconSpot() {
        ApiManager.getStaticApi().getbeacon(new Observer<List<BeaconEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressStop = true;
                dialogBg.setVisibility(View.VISIBLE);
                mDialog = DialogUtils.makeCustom(StartupActivity.this, R.string.dialog_notice, R.string.dialog_not_network, R.string.dialog_button_reconnect, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogBg.setVisibility(View.GONE);

                                progressStop = false;

                                //ダイアログ閉じた時に再度処理を行う
                                getBeaconSpot();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addProgress();
                                    }
                                }, 100);
                            }
                        }, null);
            }

            @Override
            public void onNext(List<BeaconEntity> o) {
                setBeaconData(o);
            }
        }, this);
    }

    /**
     * Reuses the stored BeacomMEntity and swaps in the new beacon list, rather than building a new
     * object as initData does, then moves on to the status check.
     */
    private void setBeaconData(List<BeaconEntity> beaconEntities) {
        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        BeacomMEntity beacon = BeacomMEntity.fromJson(sp.get("beacon_into_items", ""));
        beacon.setBeaconEntities(beaconEntities);
        sp.set("beacon_into_items", beacon.toJson());
        getData(DataType.Profile);
    }

    /**
     * Asks for ACCESS_FINE_LOCATION only, tagged with REQUEST_PERMISSION so
     * onRequestPermissionsResult can pick out the answer.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION) ;
        } else {
            // 許可を求めるダイアログを表示します.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is read, matching the single permission requested. An empty array,
        // as from a cancelled request, counts as a refusal and finishes the activity.
        if (requestCode == REQUEST_PERMISSION) {
            // 使用が許可された
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the animation resumes here; the steps rerun from onResume.
                progressStop = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addProgress();
                    }
                }, 100);
            } else {
                // それでも拒否された時の対応
                finish();
            }
        }
    }

    /**
     * Request code linking requestLocationPermission to onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 10;

    /**
     * Step names for getData. Their declared order is not used, since each step names its
     * successor explicitly.
     */
    enum DataType {
        NetWork,
        Location,
        Version,
        PostLog,
        GeoSpot,
        BeaconSpot,
        Profile
    }
}
