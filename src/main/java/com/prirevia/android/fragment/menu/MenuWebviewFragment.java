/*
 * Shows a web page, whose address comes from the fragment's arguments, in the WebView bound from
 * the inflated layout. While resumed, it registers itself with MainActivity as the back-key
 * callback and removes that registration on pause. Back presses then step through the web history
 * first, then the fragment back stack, and finally close the activity.
 */
package com.prirevia.android.fragment.menu;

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

public class MenuWebviewFragment extends Fragment implements BackKeyCallBack {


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
        // The host must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the page is set up again each time the fragment returns.
        initWebview();
        L.d("onResume");
        mainActivity.setFooder(-1);
        mainActivity.setCallback(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivity.setCallback(null);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        // The arguments must be set and must hold a url string.
        String url = getArguments().getString("url");
        Utils.initWebView(webView,url,getActivity());
    }

    @Override
    public void onKeydownBackKey() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // A count of zero means there is nothing to pop, so the activity is finished instead.
            int pos = getFragmentManager().getBackStackEntryCount();
            if (pos != 0) {
                getFragmentManager().popBackStack();
            } else {
                mainActivity.finish();
            }
        }    }
}
