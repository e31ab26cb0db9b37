/*
 * Fills a CustomScannerFragment's barcode scanner view, flashlight switch and torch label fields
 * from a source view, and nulls them again on unbind. Each lookup is required, and castView
 * converts the found view to the type of its field.
 */
package com.prirevia.android.activtiy.qrcode;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirevia.android.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomScannerFragment$$ViewBinder<T extends CustomScannerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'");
    target.barcodeScannerView = finder.castView(view, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'");
    view = finder.findRequiredView(source, R.id.switch_flashlight, "field 'switchFlashlightButton'");
    target.switchFlashlightButton = finder.castView(view, R.id.switch_flashlight, "field 'switchFlashlightButton'");
    view = finder.findRequiredView(source, R.id.scan_ligth_text, "field 'lightText'");
    target.lightText = finder.castView(view, R.id.scan_ligth_text, "field 'lightText'");
  }

  /**
   * Clearing the fields means the fragment no longer holds these views after unbinding.
   */
  @Override public void unbind(T target) {
    target.barcodeScannerView = null;
    target.switchFlashlightButton = null;
    target.lightText = null;
  }
}
