/*
 * Robolectric tests check two more scanner screens: CustomScannerActivity opened by itself, and
 * CustomScannerFragment placed inside MainActivity. setUp adds a camera with default info, calls
 * Phone.backend(), grants CAMERA and reports flash support. The activity test checks footer icons,
 * the tutorial dialog, the torch label and the footer and menu results. The fragment test checks
 * the icon, dialog and torch label inside the main screen, and that the camera closes once the
 * fragment is popped.
 */
package com.prirevia.android.activtiy.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.dialog.ScanTutoDialog;
import com.prirevia.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CustomScannerTest {

    @Before
    public void setUp() throws Exception {
        // A camera with default fields at id 0 is enough here, because no frames are decoded in
        // these tests.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Phone.backend();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * Returns the resource id recorded for the drawable, so icons can be compared with R.mipmap
     * ids.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scannerActivityOpensWithFooterMenuTorchAndTutorial() {
        CustomScannerActivity activity = Robolectric.buildActivity(CustomScannerActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.menu_list_view);
        assertTrue(Phone.runUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4));
        // The scan icon is marked on and the item icon off, since this screen stands for the scan
        // tab.
        assertEquals(R.mipmap.footer_scan_on, icon(activity, R.id.fooder_icon_05));
        assertEquals(R.mipmap.footer_item_off, icon(activity, R.id.fooder_icon_04));
        assertNotNull(activity.getFragmentManager().findFragmentByTag(ScanTutoDialog.class.getName()));

        Phone.click(activity.findViewById(R.id.switch_flashlight));
        // The label reads "OFF" once the torch is on, as in BarcodeActivity.
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.scan_ligth_text)).getText().toString());

        Phone.click(activity.findViewById(R.id.fooder_icon_02));
        assertEquals(R.id.fooder_icon_02, shadowOf(activity).getResultIntent().getIntExtra("footer", 0));
        // Position 3 returns its URL under "menu"; this result replaces the footer result set just
        // before it.
        menu.performItemClick(null, 3, 3);
        assertEquals("https://www.sample-app.example/api/lottery", shadowOf(activity).getResultIntent().getStringExtra("menu"));
    }

    @Test
    public void scannerFragmentInMainScreenMarksScanShowsTutorialAndTorchLabel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomScannerFragment fragment = new CustomScannerFragment();
        // nextFragment adds the fragment to main's fragment manager with its class name as tag,
        // and the test waits until it is resumed.
        Utils.nextFragment(fragment, CustomScannerFragment.class.getName(), main.getFragmentManager());
        assertTrue(Phone.runUntil(() -> fragment.isResumed()));

        // The icon is searched under fooder_background, so the main screen's footer is found
        // rather than another view with the same id.
        ImageView scanIcon = main.findViewById(R.id.fooder_background).findViewById(R.id.fooder_icon_05);
        assertEquals(R.mipmap.footer_scan_on, shadowOf(scanIcon.getDrawable()).getCreatedFromResId());
        assertNotNull(main.getFragmentManager().findFragmentByTag(ScanTutoDialog.class.getName()));
        TextView label = fragment.getView().findViewById(R.id.scan_ligth_text);
        DecoratedBarcodeView scanner = fragment.getView().findViewById(R.id.zxing_barcode_scanner);
        scanner.setTorchOn();
        // The fragment's label uses "Off" and "On", unlike the upper-case "OFF" and "ON" in the
        // activities.
        assertEquals("Off", label.getText().toString());
        scanner.setTorchOff();
        assertEquals("On", label.getText().toString());

        assertFalse(scanner.getBarcodeView().isCameraClosed());
        // Popping the back stack removes the fragment, and its camera has to be closed after that.
        main.getFragmentManager().popBackStack();
        Phone.runUntil(() -> true);
        assertTrue(scanner.getBarcodeView().isCameraClosed());
    }
}
