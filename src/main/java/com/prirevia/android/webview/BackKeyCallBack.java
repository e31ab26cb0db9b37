/*
 * Lets an implementer react when the back key is pressed.
 */
package com.prirevia.android.webview;

public interface BackKeyCallBack {
	public void onKeydownBackKey();
}
