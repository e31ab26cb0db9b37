/*
 * Hosts the main screen: a container whose fragments are swapped, a footer of five icons and a
 * side drawer whose menu comes from an API call. Footer taps, push or deep-link intents, drawer
 * menu items and barcode scan results all end in Utils.nextFragment with a "url" argument, except
 * the home tap, which pops the back stack to the HomeFragment base. The back key goes to a
 * registered BackKeyCallBack if there is one, otherwise it pops to that base, and it leaves the
 * activity only when the stack is already empty. onCreate also restarts the beacon and geofence
 * services and stores a flag saying the main screen has been shown.
 */
package com.prirevia.android.activtiy;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.qrcode.BarcodeActivity;
import com.prirevia.android.apiutil.ApiManager;
import com.prirevia.android.apiutil.entity.MenuEntity;
import com.prirevia.android.fragment.footer.CouponFragment;
import com.prirevia.android.fragment.footer.HomeFragment;
import com.prirevia.android.fragment.footer.ItemFragment;
import com.prirevia.android.fragment.footer.ScanFragment;
import com.prirevia.android.fragment.footer.SearchFragment;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.service.BeaconService;
import com.prirevia.android.service.MyGeoFenceService;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;
import com.prirevia.android.webview.BackKeyCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MainActivity extends Activity {

    /**
     * Index 0 is the home icon; indexes match fooderOn and fooderOff.
     */
    @Bind({R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04, R.id.fooder_icon_05})
    ImageView[] fooderImage;
    @Bind(R.id.fooder_background)
    LinearLayout fooderLayout;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.menu_list_view)
    ListView menuList;

    /**
     * Drawable ids for the selected state, filled in onCreate in the same order as fooderImage;
     * fooderOff holds the unselected ones.
     */
    int[] fooderOn;
    int[] fooderOff;

    /**
     * While set, a back press is handed to this callback and the back stack is left untouched.
     */
    private BackKeyCallBack callback;
    /**
     * Request code that onActivityResult checks to recognise the barcode scanner's result.
     */
    private final int START_SCAN_RESULT_CODE = 2000;

    @OnClick({R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04, R.id.fooder_icon_05})
    void fooderTransaction(View view) {
        // Delegates to the id overload, which onActivityResult also uses to pick a footer tab from
        // a returned id.
        fooderTransaction(view.getId());
    }

    /**
     * Search, coupon and item each push a new fragment tagged with its class name, while scan
     * opens the camera activity and gets its answer later in onActivityResult. An id that matches
     * no icon does nothing.
     */
    void fooderTransaction(int id) {
        if (id == R.id.fooder_icon_01) {
            GAUtils.sendClickAction(this, "bt_fotter_home");
            // Home pops everything: popping back to the first entry with POP_BACK_STACK_INCLUSIVE
            // removes it too, leaving the HomeFragment added in onCreate without a back-stack
            // entry. With an empty stack there is nothing to pop, so nothing happens.
            if(getFragmentManager().getBackStackEntryCount() != 0) {
                FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(0);
                int tag = backEntry.getId();
                getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else if (id == R.id.fooder_icon_02) {
            GAUtils.sendClickAction(this, "bt_fotter_search");
            SearchFragment searchFragment = new SearchFragment();
            Utils.nextFragment(searchFragment, SearchFragment.class.getName(), getFragmentManager());
        } else if (id == R.id.fooder_icon_03) {
            GAUtils.sendClickAction(this, "bt_fotter_coupon");
            CouponFragment couponFragment = new CouponFragment();
            Utils.nextFragment(couponFragment, CouponFragment.class.getName(), getFragmentManager());
        } else if (id == R.id.fooder_icon_04) {
            GAUtils.sendClickAction(this, "bt_fotter_item");
            ItemFragment itemFragment = new ItemFragment();
            Utils.nextFragment(itemFragment, ItemFragment.class.getName(), getFragmentManager());
        } else if (id == R.id.fooder_icon_05) {
            GAUtils.sendClickAction(this, "bt_fotter_scan");
            startScanCamera();
        }
    }

    @OnClick(R.id.header_menu)
    void menuClick() {
        GAUtils.sendClickAction(this, "bt_header_menu");
        // Gravity.START is the leading edge, so the drawer opens from the right in a right-to-left
        // layout.
        drawerLayout.openDrawer(Gravity.START);
    }

    @OnClick(R.id.menu_close)
    void menuClose() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come after setContentView so the bound ids exist; it fills the @Bind fields and
        // attaches the @OnClick handlers.
        ButterKnife.bind(this);

        // Kept in a local because inside the listener below `this` is the listener, not the
        // activity.
        final Activity activity = this;
        // Only opening the drawer does anything here; it logs a screen view. The other callbacks
        // are empty.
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

        // Five entries, each resolved from a string resource through Utils.getLocalMipmap, in
        // footer index order so setFooder can index this array and fooderImage together.
        fooderOn = new int[]{
                Utils.getLocalMipmap(this, R.string.f_home_on),
                Utils.getLocalMipmap(this, R.string.f_event_on),
                Utils.getLocalMipmap(this, R.string.f_coupon_on),
                Utils.getLocalMipmap(this, R.string.f_food_on),
                Utils.getLocalMipmap(this, R.string.f_otome_on)
        };
        fooderOff = new int[]{
                Utils.getLocalMipmap(this, R.string.f_home_off),
                Utils.getLocalMipmap(this, R.string.f_event_off),
                Utils.getLocalMipmap(this, R.string.f_coupon_off),
                Utils.getLocalMipmap(this, R.string.f_food_off),
                Utils.getLocalMipmap(this, R.string.f_otome_off)
        };

        // The home fragment is added with replace and without a back stack, so it becomes the base
        // the footer's home button and backAction pop back to. A recreated activity keeps the
        // fragments and back stack it had.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_container, homeFragment, HomeFragment.class.getName())
                    .commit();
        }

        // Asynchronous: the drawer list stays empty until the menu request delivers its result.
        getMenu();

        // Beacon
        stopService(new Intent(this, BeaconService.class));
        // Stopping first means a service that was only started, not bound, is torn down and
        // created again rather than just getting another start command.
        startService(new Intent(this, BeaconService.class));

        // Geofence
        stopService(new Intent(this, MyGeoFenceService.class));
        startService(new Intent(this, MyGeoFenceService.class));

        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        // Persisted each time the activity is created.
        sharedPreferenceUtil.set("is_view_main", true);

        // Handles a push or deep-link intent that started the activity, once; later ones arrive
        // through onNext Intent instead.
        if (getIntent() != null && savedInstanceState == null) {
            pushOpen(getIntent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A later push or deep link is routed like the launch intent and pushes its fragment on
        // top of whatever is showing.
        pushOpen(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A false result means the callback or a pop handled the press; returning false
            // without calling super keeps the default back handling from closing the activity.
            if (!backAction())
                return false;
        }
        // Reached for other keys, or for back when backAction found nothing to handle, so the
        // default back handling leaves the activity.
        return super.onKeyDown(keyCode, event);
    }

    private void getMenu() {
        // Only onNext does anything: on an error or completion without data, the drawer list stays
        // empty.
        ApiManager.getStaticApi().getMenu(new Observer<List<MenuEntity>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<MenuEntity> menuEntities) {
                setMenu(menuEntities);
            }
        }, this);
    }

    /**
     * Names are added in the same order as menuEntities, so a list position is also the index of
     * its entity. For example, tapping row 2 opens the URL of menuEntities.get(2). An empty list
     * gives an empty menu.
     */
    private void setMenu(final List<MenuEntity> menuEntities) {
        ArrayList<String> list = new ArrayList<>();
        for (MenuEntity menuEntity : menuEntities) {
            list.add(menuEntity.getName());
        }
        // Each row is laid out with adapter_menu_text and built with the application context
        // rather than the activity.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.adapter_menu_text, list);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = menuEntities.get(position).getUrl();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
                menuWebviewFragment.setArguments(bundle);
                Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(), getFragmentManager());
                // The drawer is closed after the fragment is pushed, so the new page is visible
                // behind it.
                drawerLayout.closeDrawers();
            }
        });
        menuList.setAdapter(adapter);
    }

    /**
     * number is a footer index, 0 to 4. For example, setFooder(2) shows the coupon icon as
     * selected and the other four as unselected, with the footer visible. setFooder(0) hides the
     * whole footer, and a value outside 0 to 4 leaves every icon unselected with the footer shown.
     */
    public void setFooder(int number) {
        int idx = 0;
        for (ImageView fooder : fooderImage) {
            if (idx == number) {
                fooder.setImageResource(fooderOn[idx]);
            } else {
                fooder.setImageResource(fooderOff[idx]);
            }
            ++idx;
        }

        if (number == 0) {
            fooderLayout.setVisibility(View.GONE);
        } else {
            fooderLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(BackKeyCallBack callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when there is no callback and the back stack is empty. When a callback is
     * set, the result is false whatever it does.
     */
    boolean backAction() {
        boolean back = false;
        if (callback != null) {
            callback.onKeydownBackKey();
        } else {
            int num = getFragmentManager().getBackStackEntryCount();
            if (num != 0) {
                FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(0);
                int tag = backEntry.getId();
                // Popping inclusively up to the first entry clears the whole stack at once. For
                // example, with three fragments pushed, one back press returns straight to the
                // home base, not one step back.
                getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                back = true;
            }
        }
        return back;
    }

    private void pushOpen(Intent intent) {
        // A missing extra reads as -1, which matches none of the literal types 0 to 4.
        int type = intent.getIntExtra("type", -1);
        // The geo, beacon and lucky-to-main types are handled the same way: each opens the
        // intent's url in a MenuWebviewFragment.
        if (type == Utils.PUSH_TYPE_GEO) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
            menuWebviewFragment.setArguments(bundle);
            Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(), getFragmentManager());
        } else if (type == Utils.PUSH_TYPE_BEACON) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
            menuWebviewFragment.setArguments(bundle);
            Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(), getFragmentManager());
        } else if (type == Utils.PUSH_TYPE_LUCKY_TO_MAIN) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
            menuWebviewFragment.setArguments(bundle);
            Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(), getFragmentManager());
        } else if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setArguments(bundle);
            Utils.nextFragment(homeFragment, HomeFragment.class.getName(), getFragmentManager());
        } else if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setArguments(bundle);
            Utils.nextFragment(searchFragment, SearchFragment.class.getName(), getFragmentManager());
        } else if (type == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            CouponFragment couponFragment = new CouponFragment();
            couponFragment.setArguments(bundle);
            Utils.nextFragment(couponFragment, CouponFragment.class.getName(), getFragmentManager());
        } else if (type == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            ItemFragment itemFragment = new ItemFragment();
            itemFragment.setArguments(bundle);
            Utils.nextFragment(itemFragment, ItemFragment.class.getName(), getFragmentManager());
        } else if (type == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            ScanFragment scanFragment = new ScanFragment();
            scanFragment.setArguments(bundle);
            Utils.nextFragment(scanFragment, ScanFragment.class.getName(), getFragmentManager());
        }
    }

    public void startScanCamera() {
        Intent intent = new Intent(this, BarcodeActivity.class);
        // The result comes back to onActivityResult with this request code.
        startActivityForResult(intent, START_SCAN_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing zero for both animations means the return from the scanner shows no transition.
        overridePendingTransition(0, 0);

        L.d("onActivityResult");

        // Results with any other request code, and cancelled scans, are ignored.
        if (requestCode == START_SCAN_RESULT_CODE && RESULT_OK == resultCode) {
            // The extras are checked in order scan_ok, then footer, then menu, so only the first
            // one present is acted on.
            if (data.hasExtra("scan_ok")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.app-host.example/api/scan");
                try {
                    // The scanned code is URL-encoded and sent as a form body under "post". UTF-8
                    // is always supported in Java, so the catch is not reached in practice.
                    bundle.putString("post", "barcode=" + URLEncoder.encode(data.getStringExtra("scan_ok"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ScanFragment scanFragment = new ScanFragment();
                scanFragment.setArguments(bundle);
                Utils.nextFragment(scanFragment, ScanFragment.class.getName(), getFragmentManager());
            } else if(data.hasExtra("footer")) {
                // The extra carries a footer icon view id, which fooderTransaction(int) matches
                // against the five icons.
                fooderTransaction(data.getIntExtra("footer",0));
            } else if(data.hasExtra("menu")) {
                Bundle bundle = new Bundle();
                // Here the extra's value is itself the URL to open.
                bundle.putString("url", data.getStringExtra("menu"));
                MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
                menuWebviewFragment.setArguments(bundle);
                Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(), getFragmentManager());
            }
        }
    }
}
