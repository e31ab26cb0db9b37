/*
 * Shows a full-screen, title-less dialog on a transparent window. Its title, description and
 * button labels come from int string resource ids in the fragment arguments. onCreateDialog builds
 * the window, sets the layout, binds the views and fills them. The OK and NG buttons each dismiss
 * the dialog and then call the listener given through setPositiveClick or setNegativeClick.
 */
package com.prirevia.android.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirevia.android.R;

public class CustomDialog extends DialogFragment {
    @Bind(R.id.dialog_title)
    TextView title;
    @Bind(R.id.dialog_discription)
    TextView discript;
    @Bind(R.id.dialog_text_ok)
    TextView textOk;
    @Bind(R.id.dialog_text_ng)
    TextView textNg;
    @Bind(R.id.dialog_ng_button)
    LinearLayout ngButton;

    /**
     * Both listeners are called with a null dialog and 0 as which, because the clicks come from
     * plain layout views rather than framework dialog buttons.
     */
    DialogInterface.OnClickListener mPositiveClick;
    DialogInterface.OnClickListener mNegativeClick;

    @OnClick(R.id.dialog_ok_button)
    void okClick() {
        dismiss();
        mPositiveClick.onClick(null, 0);
    }

    @OnClick(R.id.dialog_ng_button)
    void ngClick() {
        dismiss();
        mNegativeClick.onClick(null, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView adds content, so this step has
        // to come before the layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window, so only the dialog_custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_custom);
        // Binding needs the layout set just above. The argument reads below also require
        // getArguments() to be non-null, and each value is used as a string resource id.
        ButterKnife.bind(this, dialog);
        title.setText(getArguments().getInt("title"));
        discript.setText(getArguments().getInt("discript"));
        textOk.setText(getArguments().getInt("textok"));
        // -1 as the negative text means the dialog has no negative button
        if (getArguments().getInt("textng") == -1) {
            ngButton.setVisibility(View.GONE);
        } else {
            textNg.setText(getArguments().getInt("textng"));
            ngButton.setVisibility(View.VISIBLE);
        }
        return dialog;
    }

    public void setPositiveClick(DialogInterface.OnClickListener positiveClick) {
        this.mPositiveClick = positiveClick;
    }

    public void setNegativeClick(DialogInterface.OnClickListener negativeClick) {
        this.mNegativeClick = negativeClick;
    }

}
