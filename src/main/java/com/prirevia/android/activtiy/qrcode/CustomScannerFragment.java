/*
 * Fragment form of the scanner screen. It inflates the same layout as the activity but drives the
 * scanner view directly, without a CaptureManager. onResume casts its host to MainActivity and
 * asks it to highlight footer index 4, so it must be hosted by that activity. The tutorial dialog
 * follows the same preference and pause-time dismissal as the activity's. The torch toggle also
 * works as in the activity but uses mixed-case labels.
 */
package com.prirevia.android.activtiy.qrcode;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.dialog.ScanTutoDialog;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomScannerFragment extends Fragment implements DecoratedBarcodeView.TorchListener {

    @Bind(R.id.zxing_barcode_scanner) DecoratedBarcodeView barcodeScannerView;
    @Bind(R.id.switch_flashlight) LinearLayout switchFlashlightButton;
    @Bind(R.id.scan_ligth_text) TextView lightText;
    private boolean isLightOn = false;
    ScanTutoDialog mDialog = null;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_custom_scanner, container, false);
        // Binding must happen before switchFlashlightButton or barcodeScannerView is used below.
        ButterKnife.bind(this, rootView);

        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }
        barcodeScannerView.setTorchListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a CaptureManager, the camera preview is started and stopped here.
        barcodeScannerView.resume();
        ((MainActivity)getActivity()).setFooder(4);
        // Reads the same "is_view_scan_tuto" flag as the activity, defaulting to true.
        SharedPreferenceUtil sp = new SharedPreferenceUtil(getActivity().getApplicationContext());
        if(sp.get("is_view_scan_tuto", true)) {
            // The dialog is attached to the host activity. Its listener clears mDialog once it is
            // clicked.
            mDialog = DialogUtils.makeTutoDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mDialog = null;
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera preview that onResume started.
        barcodeScannerView.pause();
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Goes through getActivity(), so it only works while the fragment is attached. onCreateView
     * runs while attached.
     */
    private boolean hasFlash() {
        return getActivity().getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * isLightOn flips on every call and is not updated from the torch callbacks.
     */
    public void switchFlashlight(View view) {
        if(!isLightOn) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }

        isLightOn = !isLightOn;
    }

    @Override
    public void onTorchOn() {
        // The label names the action the next tap performs.
        lightText.setText("Off");
    }

    @Override
    public void onTorchOff() {
        lightText.setText("On");
    }
}
