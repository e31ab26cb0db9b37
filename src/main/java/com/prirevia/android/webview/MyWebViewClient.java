/*
 * Intercepts link loads in an app WebView and sends each link to a native screen, an outside
 * browser, or the WebView itself. DialogUtils shows a progress dialog when a page starts and
 * closes it when the page finishes. A main-frame load error closes that dialog and shows a network
 * alert whose button reloads the view. Both shouldOverrideUrlLoading overloads lead into one
 * router. It checks the URL's last path segment, or its native host, in a fixed order, then
 * changes the held Activity's fragment back stack or starts MainActivity. Returning true means the
 * app took the link; false lets the WebView load it.
 */
package com.prirevia.android.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.fragment.footer.CouponFragment;
import com.prirevia.android.fragment.footer.ItemFragment;
import com.prirevia.android.fragment.footer.ScanFragment;
import com.prirevia.android.fragment.footer.SearchFragment;
import com.prirevia.android.fragment.menu.MenuWebviewFragment;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.Utils;

public class MyWebViewClient extends WebViewClient {
	/**
	 * Host screen for dialogs, fragment transactions and activity starts. Its class name is tested
	 * with a "MainActivity" suffix to choose fragment navigation over activity restarts.
	 */
	private Activity mActivity;

	/**
	 * Never called; it keeps the client from being built without an Activity.
	 */
	@SuppressWarnings("unused")
	private MyWebViewClient() {
	}

	public MyWebViewClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		DialogUtils.makeProgress(mActivity);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DialogUtils.closeProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Older callback that receives only main-page errors, so the alert shows once per failed
		// load here too.
		myOnReceivedError(view, errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Only the page itself shows the dialog, once; failed images or scripts in it show none.
		if (request.isForMainFrame()) {
			myOnReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}
	}
	
	private void myOnReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
		// Closed first because onPageFinished may not have run yet. Reloading from the alert fires
		// onPageStarted again, which brings the progress dialog back.
		DialogUtils.closeProgress();
		DialogUtils.makeNetErrorAlert(mActivity, description, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.reload();
			}
		});
	}


	/**
	 * Newer overload; passing the request's Uri directly skips re-parsing a string.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view,
			WebResourceRequest request) {
		return myShouldOverrideUrlLoading(view, request.getUrl());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return myShouldOverrideUrlLoading(view, Uri.parse(url));
	}

	private boolean myShouldOverrideUrlLoading(final WebView view, Uri uri) {
		boolean shouldOverrideUrlLoading = false;

		L.d(uri.toString());

		// Checked before any segment test, so a link with target=_blank never reaches native
		// routing.
		if (isOpenBrowser(uri)) {
			Utils.openBrowser(mActivity, uri.toString());
			shouldOverrideUrlLoading = true;
		} else if (uri.getLastPathSegment() != null || "native".equals(uri.getScheme())) {
			String className = mActivity.getClass().getName();
			// native://home and native://scan have no path, so they reach the native branch below.
			String segment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
			// Matching order matters: "home" and "lottery" need an exact match, while search,
			// coupon, item and scan only need to appear in the segment. A segment like
			// "itemsearch" therefore opens search, not item.
			if (segment.equals("home")) {
				// home
				if (className.endsWith("MainActivity")) {
					// MainActivity
					// MainActivity backstack 0
					if (mActivity.getFragmentManager().getBackStackEntryCount() == 0) {
						// With no back stack, MainActivity already shows home. Returning false
						// lets the WebView load the URL.
						return shouldOverrideUrlLoading;
					}
					FragmentManager.BackStackEntry backStackEntry = mActivity
							.getFragmentManager().getBackStackEntryAt(0);
					int firstStackId = backStackEntry.getId();

					// Popping inclusively up to the first entry's id clears every entry, so only
					// the base screen remains.
					mActivity.getFragmentManager().popBackStack(firstStackId,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					// OtherActivity
					Intent intent = new Intent(mActivity, MainActivity.class);
					mActivity.startActivity(intent);
					// Finishing keeps the back key from returning to this activity once
					// MainActivity is open.
					mActivity.finish();
				}

				shouldOverrideUrlLoading = true;
			} else if (segment.contains(
					"search")) {
				int count = mActivity.getFragmentManager()
						.getBackStackEntryCount();
				if (count != 0) {
					FragmentManager.BackStackEntry bse = mActivity
							.getFragmentManager().getBackStackEntryAt(count - 1);
					// 判断栈顶的Fragment类型
					if (SearchFragment.class.getName().equals(
							bse.getName())) {
						// When SearchFragment is already on top, nothing new is stacked; false
						// lets the current WebView load the link instead.
						return shouldOverrideUrlLoading;
					}
				}

				SearchFragment searchFragment = new SearchFragment();
				Bundle bundle = new Bundle();
				// The fragment receives the full link, query included, under the key "url".
				bundle.putString("url", uri.toString());
				searchFragment.setArguments(bundle);
				Utils.nextFragment(searchFragment,
						SearchFragment.class.getName(),
						mActivity.getFragmentManager());
				shouldOverrideUrlLoading = true;
			} else if (segment.contains("coupon")) {
				int count = mActivity.getFragmentManager().getBackStackEntryCount();
				if (count != 0) {
					FragmentManager.BackStackEntry bse = mActivity.getFragmentManager().getBackStackEntryAt(count - 1);  
					//判断栈顶的Fragment类型
					if( CouponFragment.class.getName().equals(bse.getName())){
						return shouldOverrideUrlLoading;
					}
				}

				CouponFragment couponFragment = new CouponFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", uri.toString());
				couponFragment.setArguments(bundle);
				Utils.nextFragment(couponFragment, CouponFragment.class.getName(),
						mActivity.getFragmentManager());
				shouldOverrideUrlLoading = true;
			} else if (segment.contains("item")) {
				int count = mActivity.getFragmentManager().getBackStackEntryCount();
				if (count != 0) {
					FragmentManager.BackStackEntry bse = mActivity.getFragmentManager().getBackStackEntryAt(count - 1);  
					//判断栈顶的Fragment类型
					if( ItemFragment.class.getName().equals(bse.getName())){
						return shouldOverrideUrlLoading;
					}
				}

				ItemFragment itemFragment = new ItemFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", uri.toString());
				itemFragment.setArguments(bundle);
				Utils.nextFragment(itemFragment, ItemFragment.class.getName(),
						mActivity.getFragmentManager());
				shouldOverrideUrlLoading = true;
			} 
			else if (segment.contains("scan") && className.endsWith("MainActivity")) {
				int count = mActivity.getFragmentManager().getBackStackEntryCount();
				if (count != 0) {
					FragmentManager.BackStackEntry bse = mActivity.getFragmentManager().getBackStackEntryAt(count - 1);  
					//判断栈顶的Fragment类型
					if( ScanFragment.class.getName().equals(bse.getName())){
						return shouldOverrideUrlLoading;
					}
				}
				((MainActivity)mActivity).startScanCamera();
				shouldOverrideUrlLoading = true;
			}
			else if (segment.equals("lottery") && !className.endsWith("MainActivity")) {
				// OtherActivity
				Intent intent = new Intent(mActivity, MainActivity.class);
				// The type extra tells MainActivity that the URL came from this lottery link.
				intent.putExtra("type", Utils.PUSH_TYPE_LUCKY_TO_MAIN);
				intent.putExtra("url", uri.toString());
				mActivity.startActivity(intent);
				mActivity.finish();

				shouldOverrideUrlLoading = true;
			}
			else {
				if ("native".equals(uri.getScheme())) {
					if ("home".equals(uri.getHost())) {
						// home
						if (className.endsWith("MainActivity")) {
							// MainActivity
							// MainActivity backstack 0
							if (mActivity.getFragmentManager().getBackStackEntryCount() == 0) {
								return shouldOverrideUrlLoading;
							}
							FragmentManager.BackStackEntry backStackEntry = mActivity
									.getFragmentManager().getBackStackEntryAt(0);
							int firstStackId = backStackEntry.getId();

							mActivity.getFragmentManager().popBackStack(firstStackId,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
						} else {
							// OtherActivity
							Intent intent = new Intent(mActivity, MainActivity.class);
							mActivity.startActivity(intent);
							mActivity.finish();
						}

						return true;
					} else if ("scan".equals(uri.getHost()) && className.endsWith("MainActivity")) {
						((MainActivity)mActivity).startScanCamera();
						return true;
					}
				}
				// MainActivity 跳转Fragment，OtherActivity 自己用WebView打开
				if (className.endsWith("MainActivity")) {
					// MainActivity
					MenuWebviewFragment menuWebviewFragment = new MenuWebviewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", uri.toString());
					menuWebviewFragment.setArguments(bundle);
					Utils.nextFragment(menuWebviewFragment, MenuWebviewFragment.class.getName(),
							mActivity.getFragmentManager());
					shouldOverrideUrlLoading = true;
				} else {
					// OtherActivity
					String url = uri.toString();
					if (uri.getQuery() == null) {
						url  += "?";
					} else {
						url  += "&";
					}
					url += Utils.postParam(mActivity.getApplicationContext());
					// Loads the extended URL in the same view; returning true stops the original
					// URL from loading as well.
					view.loadUrl(url);
					shouldOverrideUrlLoading = true;
				}
			}
		}
		return shouldOverrideUrlLoading;
	}
	
	private boolean isOpenBrowser(Uri uri) { 
		// 不是http、https或native协议，在外部浏览器打开
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) && !"native".equals(uri.getScheme())) {
			return true;
		} else {
			String p = uri.getQueryParameter("target");
			// target=_blank，在外部浏览器打开
			return "_blank".equals(p);
		}
	}

}
