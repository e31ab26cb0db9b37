/*
 * Creates and shows the app's dialogs from an Activity: one shared full-screen progress spinner,
 * native alert dialogs, and two fragment-based dialogs whose button listeners come from the
 * caller. The spinner lives in one static field, so makeProgress and closeProgress must be paired,
 * and a second makeProgress before closeProgress is ignored. makeNetErrorAlert builds on makeAlert
 * and picks its text and buttons by the debug switch in AppConfig.
 */
package com.prirevia.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.prirevia.android.R;
import com.prirevia.android.dialog.CustomDialog;
import com.prirevia.android.dialog.ScanTutoDialog;

public class DialogUtils {

    /**
     * At most one progress dialog exists at a time; null means none is showing, and closeProgress
     * resets it so the next makeProgress builds a fresh one bound to the new Activity.
     */
    static Dialog progressDialog;

    public static void makeProgress(Activity context) {
        if (progressDialog == null) {
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.custom_progress);
            // A transparent window background lets only the custom layout show, without the
            // default dialog frame.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Not cancelable, so the back key cannot dismiss it; only closeProgress removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void closeProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * アラートダイアログを表示します.
     *
     * @param positive        「はい」テキスト
     * @param negative        「いいえ」テキスト。空文字なら「いいえ」ボタンを出しません。
     * @param positiveClick   「はい」処理
     * @param negativeClick   「いいえ」処理
     * @param isDialogDismiss キャンセル可能にするか。ダイアログ外クリックでは常に閉じません。
     */
    public static Dialog makeAlert(Activity context, String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveClick,
                                   DialogInterface.OnClickListener negativeClick, boolean isDialogDismiss) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // タイトル設定
        alertDialogBuilder.setTitle(title);
        // メッセージを設定

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positive, positiveClick);
        // Only the exact empty string suppresses the second button; any other value, null
        // included, is passed to setNegativeButton.
        if (!"".equals(negative)) {
            alertDialogBuilder.setNegativeButton(negative, negativeClick);
        }
        // キャンセル可否を設定
        alertDialogBuilder.setCancelable(isDialogDismiss);
        // ダイアログ生成
        AlertDialog alertDialog = alertDialogBuilder.create();
        // ダイアログの背景外タッチで閉じないようにする
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog is already showing when returned, so callers get a live dialog they can
        // dismiss.
        alertDialog.show();
        return alertDialog;
    }

    public static Dialog makeNetErrorAlert(Activity context, String message, DialogInterface.OnClickListener positiveClick) {
        if (AppConfig.isDebug()) {
            // Debug builds show the caller's raw message with a plain ok button that has no
            // listener, so positiveClick is never called on this path.
            return makeAlert(context, context.getString(R.string.dialog_notice), message, "ok", "", null, null, false);
        } else {
            // Release builds ignore message and show the fixed no-network text; with no negative
            // text and isDialogDismiss false, the reconnect button running positiveClick is the
            // only way out.
            return makeAlert(context, context.getString(R.string.dialog_notice), context.getString(R.string.dialog_not_network), context.getString(R.string.dialog_button_reconnect), "", positiveClick, null, false);
        }
    }

    public static CustomDialog makeCustom(Activity context, int title, int discript, int ok, int ng, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // The arguments are string resource ids, not text; CustomDialog must read them back under
        // these same four keys, so renaming a key here breaks its labels.
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("discript", discript);
        bundle.putInt("textok", ok);
        bundle.putInt("textng", ng);
        CustomDialog customDialog = new CustomDialog();
        customDialog.setArguments(bundle);
        customDialog.setNegativeClick(negativeClick);
        customDialog.setPositiveClick(positiveClick);
        // Shown through the Activity's framework fragment manager, tagged with the class name.
        customDialog.show(context.getFragmentManager(), CustomDialog.class.getName());
        return customDialog;
    }

    public static ScanTutoDialog makeTutoDialog(Activity context, DialogInterface.OnClickListener close) {
        // Only a close listener is passed, and it is wired as the dialog's positive click.
        ScanTutoDialog customDialog = new ScanTutoDialog();
        customDialog.setPositiveClick(close);
        customDialog.show(context.getFragmentManager(), ScanTutoDialog.class.getName());
        return customDialog;
    }
}
