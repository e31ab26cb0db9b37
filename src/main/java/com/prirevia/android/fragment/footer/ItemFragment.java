/*
 * Shows the item page in a WebView and handles the back key while the fragment is resumed. Each
 * resume reloads the page from the url argument or a fixed default. It then reports footer number
 * 3 to MainActivity, where home, search, coupon and scan use 0, 1, 2 and 4, and registers itself
 * as the back-key callback; pause unregisters it.
 */
package com.prirevia.android.fragment.footer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.util.L;
import com.prirevia.android.util.Utils;
import com.prirevia.android.webview.BackKeyCallBack;

public class ItemFragment extends Fragment implements BackKeyCallBack{
    @Bind(R.id.webview)
    WebView webView;
    MainActivity mainActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, rootView);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initWebview();
        L.d("onResume");
        mainActivity.setFooder(3);
        mainActivity.setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes null to undo the registration made in onResume, so the fragment is registered
        // only while resumed.
        mainActivity.setCallback(null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        String url  = "https://www.shop-portal.example/api/item";
        // The default address is used when there are no arguments, and also when the arguments
        // have no url key.
        if (getArguments() != null) {
            url = getArguments().getString("url", "https://www.shop-portal.example/api/item");
        }
        Utils.initWebView(webView, url, getActivity());
    }
    @Override
    public void onKeydownBackKey() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            int pos = getFragmentManager().getBackStackEntryCount();
            if (pos != 0) {
                getFragmentManager().popBackStack();
            } else {
                mainActivity.finish();
            }
        }
    }
}
