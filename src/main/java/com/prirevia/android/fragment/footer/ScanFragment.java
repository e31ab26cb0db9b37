/*
 * Shows the scan page in a WebView, built from a url argument plus a post query string, and
 * handles the back key while the fragment is resumed. Unlike the other footer fragments, it loads
 * the page once when the view is created, not on each resume. Resume only reports footer number 4
 * to MainActivity and registers the back-key callback; pause unregisters it.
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

public class ScanFragment extends Fragment implements BackKeyCallBack{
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
        L.d("onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, rootView);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        // Loading here, after binding, means a resume without a new view keeps the current page
        // instead of reloading it.
        initWebview();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("onResume");
        mainActivity.setFooder(4);
        mainActivity.setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.setCallback(null);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        String url  = "https://www.shop-portal.example/api/scan";
        if (getArguments() != null) {
            String post = getArguments().getString("post", "");
            url = getArguments().getString("url", "https://www.shop-portal.example/api/scan");
            // The post argument is appended as a query string: url "u" with post "a=1" gives
            // "u?a=1", and an absent post gives "u?".
            url = url+"?"+post;
        }
        Utils.initWebView(webView, url, getActivity());
    }

    @Override
    public void onKeydownBackKey() {
        // Back steps through web history first, then pops the fragment back stack, and finishes
        // MainActivity only when both are empty.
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
