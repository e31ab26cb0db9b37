/*
 * Full-screen barcode scanner that also carries a footer tab bar and a side drawer menu. Tapping a
 * footer icon or a menu entry hands the choice back to the caller through setResult and closes the
 * activity. onCreate binds the views, starts the menu fetch, fills the on and off icon tables, and
 * gives the scanner view to a CaptureManager. Each later lifecycle callback (resume, pause,
 * destroy, save state) is forwarded to that manager. On each resume a tutorial dialog is shown
 * while a preference allows it, and any open tutorial dialog is closed on pause.
 */
package com.prirevia.android.activtiy.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirevia.android.R;
import com.prirevia.android.apiutil.ApiManager;
import com.prirevia.android.apiutil.entity.MenuEntity;
import com.prirevia.android.dialog.ScanTutoDialog;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class CustomScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private LinearLayout switchFlashlightButton;
    private TextView lightText;
    private boolean isLightOn = false;
    /**
     * Drawable resource ids indexed like fooderImage, from 0 (home) to 4 (otome). Both are filled
     * in onCreate before setFooder reads them.
     */
    int[] fooderOff;
    int[] fooderOn;
    @Bind(R.id.drawer_layout) DrawerLayout drawerLayout;

    @Bind(R.id.menu_list_view) ListView menuList;

    /**
     * The "footer" extra holds the clicked view's resource id, not an array index. For example,
     * tapping fooder_icon_02 returns R.id.fooder_icon_02.
     */
    @OnClick({R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04})
    void fooderTransaction(View view){
        Intent intent = new Intent();
        intent.putExtra("footer",view.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.header_menu)
    void menuClick(){
        // The click is reported to analytics before the drawer opens from the start edge.
        GAUtils.sendClickAction(this, "bt_header_menu");
        drawerLayout.openDrawer(Gravity.START);
    }

    @OnClick(R.id.menu_close)
    void menuClose(){
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Bind({R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04, R.id.fooder_icon_05})
    ImageView[] fooderImage;

    /**
     * Non-null only while the tutorial dialog is open. Its own click listener or onPause sets it
     * back to null.
     */
    ScanTutoDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_scanner);
        // Binding must come first because drawerLayout and menuList are null until bind runs.
        ButterKnife.bind(this);
        final Activity activity = this;
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                GAUtils.sendScreen(activity, "sc_menu");
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The menu request is asynchronous. setMenu runs later, when the list arrives, by which
        // time menuList is already bound.
        getMenu();
        // Entry order must match the fooderImage order, since setFooder pairs them by index.
        fooderOn = new int[]{
            Utils.getLocalMipmap(this,R.string.f_home_on),
            Utils.getLocalMipmap(this,R.string.f_event_on),
            Utils.getLocalMipmap(this,R.string.f_coupon_on),
            Utils.getLocalMipmap(this,R.string.f_food_on),
            Utils.getLocalMipmap(this,R.string.f_otome_on)
        };
        fooderOff = new int[]{
            Utils.getLocalMipmap(this,R.string.f_home_off),
            Utils.getLocalMipmap(this,R.string.f_event_off),
            Utils.getLocalMipmap(this,R.string.f_coupon_off),
            Utils.getLocalMipmap(this,R.string.f_food_off),
            Utils.getLocalMipmap(this,R.string.f_otome_off)
        };

        // These views are looked up by hand instead of being bound with annotations.
        barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        switchFlashlightButton = (LinearLayout) findViewById(R.id.switch_flashlight);
        lightText = (TextView)findViewById(R.id.scan_ligth_text);

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        // The manager reads its settings from the launching intent and any saved state. decode()
        // then starts scanning.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        GAUtils.sendScreen(this, "sc_scan");
        // Index 4 marks the fifth icon as active. With setFooder(4), icons 0 to 3 get
        // fooderOff[0..3] and icon 4 gets fooderOn[4].
        setFooder(4);
    }

    /**
     * Walks fooderImage with a counter and shows the on image only at the matching index. Any
     * index outside 0 to 4 leaves every icon showing its off image.
     */
    public void setFooder(int fooder) {
        int i = 0;
        for (ImageView v : fooderImage) {
            if (i == fooder) {
                v.setImageResource(fooderOn[i]);
            } else {
                v.setImageResource(fooderOff[i]);
            }
            i++;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture manager must be resumed with the activity so the camera preview restarts.
        capture.onResume();

        SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
        // The default is true, so the dialog is made whenever the key has never been stored.
        if(sp.get("is_view_scan_tuto", true)) {
            mDialog = DialogUtils.makeTutoDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clearing the reference here keeps onPause from dismissing a dialog that is
                    // already closed.
                    mDialog = null;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();

        // An open tutorial dialog is closed when the activity leaves the foreground. The next
        // resume can then make a fresh one.
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the scanner view first. The default handling runs only if the scanner
        // view does not consume the key.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * isLightOn records the state requested through this method and flips after each call. The
     * torch callbacks never change it.
     */
    public void switchFlashlight(View view) {
        if(!isLightOn) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }

        isLightOn = !isLightOn;
    }

    @Override
    public void onTorchOn() {
        // The label shows what the next tap will do: "OFF" while the torch is lit.
        lightText.setText("OFF");
    }

    @Override
    public void onTorchOff() {
        lightText.setText("ON");
    }

    private void getMenu(){
        // onNext passes the list to setMenu. Completion and errors take no action.
        ApiManager.getStaticApi().getMenu(new Observer<List<MenuEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<MenuEntity> entity) {
                setMenu(entity);
            }
        }, this);
    }

    /**
     * entity is final so the click handler can map a row position back to the same list. Adapter
     * rows follow list order, so row i returns entity i's URL under the "menu" extra.
     */
    private void setMenu(final List<MenuEntity> entity){
        ArrayList<String> menu = new ArrayList<>();
        for(MenuEntity menuEntity : entity){
            menu.add(menuEntity.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.adapter_menu_text, menu);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.putExtra("menu", entity.get(position).getUrl());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        menuList.setAdapter(adapter);
    }

}
