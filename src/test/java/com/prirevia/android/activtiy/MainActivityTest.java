/*
 * Robolectric tests drive MainActivity through its footer tabs, side menu, back key, push intents,
 * recreation and scanner results. They check which fragment is shown, which URL its web view
 * loads, which icons are marked, and which services and analytics log lines appear. setUp calls
 * Phone.backend() and then builds and fully sets up a new activity, so each test starts from the
 * home tab. The helpers page() and icon() read the shown fragment's loaded page and the resource
 * id an ImageView's drawable came from.
 */
package com.prirevia.android.activtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.qrcode.BarcodeActivity;
import com.prirevia.android.fragment.footer.CouponFragment;
import com.prirevia.android.fragment.footer.HomeFragment;
import com.prirevia.android.fragment.footer.ItemFragment;
import com.prirevia.android.fragment.footer.ScanFragment;
import com.prirevia.android.fragment.footer.SearchFragment;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.service.BeaconService;
import com.prirevia.android.service.MyGeoFenceService;
import com.prirevia.android.util.SharedPreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can deliver new intents to the running activity and recreate it; the
     * recreation test replaces it with its own controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before buildActivity, so it is already in effect while setup() takes the activity
        // through create, start and resume.
        Phone.backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Goes through Phone.shown each call, so it reflects whichever fragment is on top at that
     * moment, not the one shown when the test began.
     */
    private String page() {
        return Phone.webPage(Phone.shown(activity).getView());
    }

    /**
     * Compares by the resource id the shadow recorded for the drawable, so tests can assert
     * against R.mipmap ids instead of comparing bitmaps.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void footerTabsOpenTheirPagesAndMarkTheirIcon() {
        assertEquals(HomeFragment.class, Phone.shown(activity).getClass());
        // Passing page() as the message makes a failed prefix check print the URL actually loaded.
        assertTrue(page(), page().startsWith("https://www.shop-portal.example/api/home?uid="));
        // The fooder_background view is hidden on the home tab and becomes visible once another
        // tab is chosen, as asserted after the search tap.
        assertEquals(View.GONE, activity.findViewById(R.id.fooder_background).getVisibility());
        assertTrue(new SharedPreferenceUtil(activity).get("is_view_main", false));
        // getNextStartedService consumes one entry per call, so these two lines expect the beacon
        // service to be started before the geofence service; swapping them would fail.
        assertEquals(BeaconService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(MyGeoFenceService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        Phone.click(activity.findViewById(R.id.fooder_icon_02));
        assertEquals(SearchFragment.class, Phone.shown(activity).getClass());
        assertTrue(page().startsWith("https://www.shop-portal.example/api/search?uid="));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fooder_background).getVisibility());
        assertEquals(R.mipmap.footer_search_on, icon(R.id.fooder_icon_02));
        assertEquals(R.mipmap.footer_home_off, icon(R.id.fooder_icon_01));
        // Analytics hits are read from the "GAv4" log tag, and only the newest entry is checked,
        // which is the one logged by the tap just made.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertTrue(hits.get(hits.size() - 1).msg.contains("&el=bt_fotter_search"));

        Phone.click(activity.findViewById(R.id.fooder_icon_03));
        assertEquals(CouponFragment.class, Phone.shown(activity).getClass());
        assertEquals(R.mipmap.footer_coupon_on, icon(R.id.fooder_icon_03));
        assertEquals(R.mipmap.footer_search_off, icon(R.id.fooder_icon_02));
        Phone.click(activity.findViewById(R.id.fooder_icon_04));
        assertEquals(ItemFragment.class, Phone.shown(activity).getClass());
        assertTrue(page().startsWith("https://www.shop-portal.example/api/item?uid="));
        WebView item = Phone.shown(activity).getView().findViewById(R.id.webview);
        // The item tab's web view is the only one here checked for mixed-content compatibility
        // mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, item.getSettings().getMixedContentMode());

        Phone.click(activity.findViewById(R.id.fooder_icon_01));
        assertEquals(HomeFragment.class, Phone.shown(activity).getClass());
        // After visiting three other tabs, returning home leaves no back-stack entries, so footer
        // taps do not pile up history.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        Phone.click(activity.findViewById(R.id.fooder_icon_05));
        // The scan tab shows no fragment; it starts BarcodeActivity for a result, which is read
        // here.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
    }

    @Test
    public void sideMenuFilledFromMenuApiOpensItsPages() {
        ListView menu = activity.findViewById(R.id.menu_list_view);
        // The menu adapter is filled after setup returns, so runUntil polls until four entries
        // exist; a direct check could still see a null adapter.
        assertTrue(Phone.runUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4));
        // Position 1, "Shop list", is the entry clicked further down.
        assertEquals("Shop list", menu.getAdapter().getItem(1));

        Phone.click(activity.findViewById(R.id.header_menu));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The phone draws each frame, which moves the drawer along.
        assertTrue(Phone.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }));
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // Opening the drawer logs a screen hit carrying cd=sc_menu.
        assertTrue(hits.get(hits.size() - 1).msg.contains("&cd=sc_menu"));
        // Clicks position 1 with a null view; its page is served from a different host than the
        // footer pages.
        menu.performItemClick(null, 1, 1);

        assertEquals(MenuWebviewFragment.class, Phone.shown(activity).getClass());
        assertTrue(page().startsWith("https://www.sample-app.example/api/shop_list?uid="));
    }

    @Test
    public void backKeyGoesThroughWebHistoryThenFragmentsThenCloses() {
        Phone.click(activity.findViewById(R.id.fooder_icon_02));
        WebView search = Phone.shown(activity).getView().findViewById(R.id.webview);
        // Making the shadow report history means the first back press must go to the web view's
        // goBack instead of the fragment stack.
        shadowOf(search).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(search).getGoBackInvocations());

        shadowOf(search).setCanGoBack(false);
        // With no web history left, back pops the search fragment and home is shown again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeFragment.class, Phone.shown(activity).getClass());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On the home tab with nothing left to pop, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushIntentsOpenThePageOfTheirType() {
        // The array index is the push "type" extra: 0 home, 1 search, 2 coupon, 3 item, 4 scan.
        Class<?>[] screens = {HomeFragment.class, SearchFragment.class, CouponFragment.class, ItemFragment.class, ScanFragment.class};
        for (int type = 0; type < screens.length; type++) {
            // newIntent hands the intent to the running activity rather than starting another one.
            controller.newIntent(new Intent().putExtra("type", type).putExtra("url", "https://www.sample-app.example/api/push/" + type));
            assertEquals(screens[type], Phone.shown(activity).getClass());
            // These types only need the pushed URL followed by a query string, whereas the menu
            // types below must begin that query with uid.
            assertTrue(page(), page().startsWith("https://www.sample-app.example/api/push/" + type + "?"));
        }
        // Types 100, 101 and 201 all open MenuWebviewFragment with the pushed URL.
        for (int type : new int[]{100, 101, 201}) {
            controller.newIntent(new Intent().putExtra("type", type).putExtra("url", "https://www.sample-app.example/api/push/" + type));
            assertEquals(MenuWebviewFragment.class, Phone.shown(activity).getClass());
            assertTrue(page(), page().startsWith("https://www.sample-app.example/api/push/" + type + "?uid="));
        }
    }

    @Test
    public void turningThePhoneKeepsThePageAndTheBackStack() {
        // Starting from a type 100 push puts a menu page first, so the coupon tap lands on top of
        // it.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", 100).putExtra("url", "https://www.sample-app.example/api/push/100")).setup();
        activity = controller.get();
        Phone.click(activity.findViewById(R.id.fooder_icon_03));
        // The count is recorded, not fixed, so the test only requires recreate() to keep whatever
        // depth the activity built.
        int stacked = activity.getFragmentManager().getBackStackEntryCount();

        // recreate() destroys the instance and builds a new one, so activity has to be read again
        // from the controller.
        controller.recreate();
        activity = controller.get();
        assertEquals(CouponFragment.class, Phone.shown(activity).getClass());
        assertEquals(stacked, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void scannerResultsAreRouted() {
        Phone.click(activity.findViewById(R.id.fooder_icon_05));
        // The started intent is reused as the request, so receiveResult can match each result to
        // the pending scanner request.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The value shows the encoding: the space becomes + and & becomes %26, giving
        // barcode=a+b%26c.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scan_ok", "a b&c"));
        assertEquals(ScanFragment.class, Phone.shown(activity).getClass());
        assertTrue(page(), page().startsWith("https://www.app-host.example/api/scan?barcode=a+b%26c&uid="));

        // A "footer" extra holds a footer view id, and the activity switches to that tab.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("footer", R.id.fooder_icon_03));
        assertEquals(CouponFragment.class, Phone.shown(activity).getClass());

        // A "menu" extra holds a URL, which opens in MenuWebviewFragment.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("menu", "https://www.sample-app.example/api/news"));
        Fragment menuPage = Phone.shown(activity);
        assertEquals(MenuWebviewFragment.class, menuPage.getClass());
        assertNotNull(page());

        // A cancelled result is ignored even with a footer extra, so the same fragment instance
        // stays shown.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_CANCELED, new Intent().putExtra("footer", R.id.fooder_icon_02));
        assertEquals(menuPage, Phone.shown(activity));
    }
}
