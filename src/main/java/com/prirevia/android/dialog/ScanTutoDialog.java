package com.prirevia.android.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prirevia.android.R;
import com.prirevia.android.util.SharedPreferenceUtil;

/**
 * Explains the scanner. Closing it stores false under is_view_scan_tuto, so the scanners show it
 * until the user has closed it once, then calls the listener set by setPositiveClick.
 */
public class ScanTutoDialog extends DialogFragment {

    /**
     * This field is not saved with the fragment. After the fragment is recreated it stays null
     * until setPositiveClick is called again.
     */
    DialogInterface.OnClickListener mPositiveClick;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own shape shows, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the close button ends it, so detections stay blocked until it is read.
        setCancelable(false);
        dialog.setContentView(R.layout.dialog_scan_tuto);
        dialog.findViewById(R.id.scan_tuto_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeClick();
            }
        });
        return dialog;
    }

    void closeClick() {
        // The flag is stored before the listener runs, so a scanner reading it in the callback
        // already sees false.
        new SharedPreferenceUtil(getActivity()).set(SharedPreferenceUtil.IS_VIEW_SCAN_TUTO, false);
        dismiss();
        // setPositiveClick must have been called before the close button is tapped. The listener
        // gets null and 0 because no DialogInterface is passed on.
        mPositiveClick.onClick(null, 0);
    }

    public void setPositiveClick(DialogInterface.OnClickListener positiveClick) {
        this.mPositiveClick = positiveClick;
    }
}
