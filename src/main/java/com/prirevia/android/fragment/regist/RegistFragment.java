/*
 * Loads the user registration page into a WebView with JavaScript turned on, and MyWebViewClient
 * handles its page navigation. The request URL carries query parameters built by Utils.postParam
 * from the application context.
 */
package com.prirevia.android.fragment.regist;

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
import com.prirevia.android.util.L;
import com.prirevia.android.util.Utils;
import com.prirevia.android.webview.MyWebViewClient;

public class RegistFragment extends Fragment {
    @Bind(R.id.webview)
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, rootView);
       L.d("RegistFragment");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up on every resume, so the page loads again each time the fragment comes back to the
        // foreground.
        initWebview();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        // JavaScriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        // アクセスするURLを設定
        String url = "https://www.sample-host.example/api/user_regist";
        // The parameters go into a GET query string after a question mark; loadUrl fetches the
        // page, and nothing is posted.
        String url2 = url+"?" + Utils.postParam(getActivity().getApplicationContext());
        L.d("RegistFragment:"+url2);
        // WebPageを読取り、表示します。
        webView.loadUrl(url2);
    }
}
