/*
 * Robolectric tests of the web view client, driven through the web view of the fragment that
 * MainActivity or RegistActivity shows. They cover the progress dialog shown while loading, the
 * error dialog and its reload, and how tapped links are routed: to another app, a tab, a menu
 * page, a native screen or the same web view. tap() asks the client the shadow WebView recorded,
 * as the web view would, and returns true when the client handled the URL itself. request() and
 * hostLookup() build the request and error that onReceivedError expects.
 */
package com.prirevia.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.activtiy.RegistActivity;
import com.prirevia.android.activtiy.qrcode.BarcodeActivity;
import com.prirevia.android.fragment.footer.CouponFragment;
import com.prirevia.android.fragment.footer.HomeFragment;
import com.prirevia.android.fragment.footer.ItemFragment;
import com.prirevia.android.fragment.footer.SearchFragment;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.Utils;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.backend();
        DialogUtils.closeProgress();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView(Activity activity) {
        // The web view is looked up inside the view of the fragment that Phone.shown returns.
        return Phone.shown(activity).getView().findViewById(R.id.webview);
    }

    /**
     * Taps a link in the page shown, as the web view asks its client.
     */
    private boolean tap(Activity activity, String url) {
        WebView view = webView(activity);
        // Uses the String overload of shouldOverrideUrlLoading.
        boolean overridden = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        Phone.runUntil(() -> true);
        return overridden;
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers isForMainFrame with the flag and every other method with the parsed
        // Uri, so the client may call only isForMainFrame and getUrl on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    private static WebResourceError hostLookup() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
    }

    @Test
    public void pageLoadShowsProgressAndErrorDialogReloads() {
        WebView view = webView(main);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted shows a progress dialog and onPageFinished hides the same dialog.
        client.onPageStarted(view, "https://www.sample-app.example/api/home", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(view, "https://www.sample-app.example/api/home");
        assertFalse(progress.isShowing());

        // The phone reports every failed load through the request callback, images included.
        int shown = ShadowDialog.getShownDialogs().size();
        // A failure of a non-main-frame request, such as an image, adds no dialog.
        client.onReceivedError(view, request("https://www.sample-app.example/img/logo.png", false), hostLookup());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        client.onReceivedError(view, request("https://www.sample-app.example/api/home", true), hostLookup());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A main-frame failure shows one alert with the dialog_not_network text; its positive
        // button reloads the web view once.
        assertEquals(main.getString(R.string.dialog_not_network), shadowOf(error).getMessage().toString());
        Phone.click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void otherSchemesAndBlankTargetsOpenTheBrowser() {
        // A tel: link returns true and starts an activity with that uri.
        assertTrue(tap(main, "tel:0123456789"));
        assertEquals("tel:0123456789", shadowOf(main).getNextStartedActivity().getData().toString());
        // A link with target=_blank on another host is sent out as ACTION_VIEW with the same uri.
        assertTrue(tap(main, "https://www.other.example/page?target=_blank"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.other.example/page?target=_blank", browser.getData().toString());
    }

    @Test
    public void footerLinksOpenTheirTabsInTheMainScreen() {
        assertTrue(tap(main, "https://www.sample-app.example/api/search"));
        assertEquals(SearchFragment.class, Phone.shown(main).getClass());
        // Tapping the tab already shown returns false and pushes no second entry, so the back
        // stack stays at 1.
        assertFalse(tap(main, "https://www.sample-app.example/api/search"));
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());

        assertTrue(tap(main, "https://www.sample-app.example/api/coupon"));
        assertEquals(CouponFragment.class, Phone.shown(main).getClass());
        assertTrue(tap(main, "https://www.sample-app.example/api/item"));
        assertEquals(ItemFragment.class, Phone.shown(main).getClass());
        // The item page has no query, so "?uid=" is appended.
        assertTrue(Phone.webPage(Phone.shown(main).getView()).startsWith("https://www.sample-app.example/api/item?uid="));

        assertTrue(tap(main, "https://www.sample-app.example/api/home"));
        assertEquals(HomeFragment.class, Phone.shown(main).getClass());
        // The home tab clears the back stack, and tapping home again returns false.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
        assertFalse(tap(main, "https://www.sample-app.example/api/home"));

        // scan starts BarcodeActivity for a result instead of showing a tab.
        assertTrue(tap(main, "https://www.sample-app.example/api/scan"));
        assertEquals(BarcodeActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void nativeLinksAndOtherPagesInTheMainScreen() {
        assertTrue(tap(main, "https://www.sample-app.example/api/lottery"));
        assertEquals(MenuWebviewFragment.class, Phone.shown(main).getClass());
        assertTrue(tap(main, "https://www.sample-app.example/api/news?id=3"));
        // The news url already has a query, so "&uid=" is appended.
        assertTrue(Phone.webPage(Phone.shown(main).getView())
                .startsWith("https://www.sample-app.example/api/news?id=3&uid="));

        assertTrue(tap(main, "native://home"));
        assertEquals(HomeFragment.class, Phone.shown(main).getClass());
        assertTrue(tap(main, "native://scan"));
        assertEquals(BarcodeActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void linksOutsideTheMainScreen() {
        // isViewTuto is false.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
                new Intent().putExtra("isViewTuto", false)).setup().get();

        assertTrue(tap(regist, "https://www.sample-app.example/api/terms"));
        // Outside the main screen, terms and scan load in the same web view, with "?" and
        // Utils.postParam(regist) appended.
        assertEquals("https://www.sample-app.example/api/terms?" + Utils.postParam(regist),
                shadowOf(webView(regist)).getLastLoadedUrl());

        assertTrue(tap(regist, "https://www.sample-app.example/api/scan"));
        assertEquals("https://www.sample-app.example/api/scan?" + Utils.postParam(regist),
                shadowOf(webView(regist)).getLastLoadedUrl());

        assertTrue(tap(regist, "https://www.sample-app.example/api/lottery"));
        Intent lottery = shadowOf(regist).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lottery.getComponent().getClassName());
        // lottery instead starts MainActivity with type 201, and RegistActivity finishes.
        assertEquals(201, lottery.getIntExtra("type", -1));
        assertTrue(regist.isFinishing());
    }
}
