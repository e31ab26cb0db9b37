/*
 * Robolectric tests run BarcodeActivity as MainActivity's scan screen and check what it returns to
 * the main screen. setUp registers a back camera, grants the camera permission and flash feature,
 * taps the scan footer on a MainActivity, and keeps the intent that tap started, so each scanner
 * is opened with that intent and its results can be handed back. The tests play the phone's part:
 * they fire the surface callbacks and feed NV21 preview frames with a drawn QR code into the
 * camera's preview callback. The camera itself is reached by reflection through cameraSource and
 * mCamera.
 */
package com.prirevia.android.activtiy.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.activtiy.qrcode.ui.CameraSource;
import com.prirevia.android.dialog.ScanTutoDialog;
import com.prirevia.android.fragment.footer.ScanFragment;
import com.prirevia.android.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    private MainActivity main;
    private Intent scanner;

    /**
     * The phone's back camera is mounted at 90 degrees, as on most phones.
     */
    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The camera info is registered before any activity is built, so camera id 0 exists when
        // the scanner opens it.
        ShadowCamera.addCameraInfo(0, back);
        Phone.backend();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.click(main.findViewById(R.id.fooder_icon_05));
        // The intent is taken from the main screen rather than built by hand, so BarcodeActivity
        // receives what MainActivity sends and receiveResult can match the request.
        scanner = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private BarcodeActivity open() {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, scanner).setup().get();
        Phone.runUntil(() -> true);
        return activity;
    }

    private static ScanTutoDialog tutorial(Activity activity) {
        // The dialog is looked up with its class name as the tag; this returns null when no
        // tutorial is shown.
        return (ScanTutoDialog) activity.getFragmentManager().findFragmentByTag(ScanTutoDialog.class.getName());
    }

    private static void closeTutorial(Activity activity) {
        Phone.click(tutorial(activity).getDialog().findViewById(R.id.scan_tuto_close));
    }

    /**
     * The phone creates the preview surface.
     */
    private static void surfaceCreated(BarcodeActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.my_surface_view);
        SurfaceHolder holder = surface.getHolder();
        // Every callback registered on the fake holder is called, including the activity's, which
        // is what starts the camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static Camera camera(BarcodeActivity activity) throws Exception {
        // Reads two private fields by name, so renaming either breaks this helper; it returns null
        // while cameraSource exists but no camera is open yet, as the permission test relies on.
        Field source = BarcodeActivity.class.getDeclaredField("cameraSource");
        source.setAccessible(true);
        Field camera = CameraSource.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(source.get(activity));
    }

    /**
     * The camera hands over an NV21 frame showing a QR code of the text, size pixels wide, with
     * its top left corner at x, y of the upright picture; the sensor sees that picture turned a
     * quarter turn anticlockwise.
     */
    private static void showCode(BarcodeActivity activity, String text, int x, int y, int size) throws Exception {
        Camera camera = camera(activity);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        // NV21 holds width times height luma bytes plus half as many chroma bytes; for example a
        // 640 by 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[preview.width * preview.height * 3 / 2];
        // Every byte starts white, so only the dark modules written below stand out.
        Arrays.fill(frame, (byte) 0xff);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                // BitMatrix.get takes x then y, so column comes first.
                if (code.get(column, row)) {
                    // Upright point (x+column, y+row) goes to sensor row height-1-x-column and
                    // column y+row; with a 640 by 480 preview, x 180, y 260 and module 0,0 write
                    // row 299, column 260.
                    frame[(preview.height - 1 - x - column) * preview.width + y + row] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The condition holds at once, so a frame that yields no result does not leave the test
        // waiting.
        Phone.runUntil(() -> true);
    }

    private void showCentredCode(BarcodeActivity activity, String text) throws Exception {
        Camera.Size preview = camera(activity).getParameters().getPreviewSize();
        // The upright picture is preview.height wide and preview.width tall, so a 120 pixel code
        // is centred at half of each minus 60, which is (180, 260) for a 640 by 480 preview.
        showCode(activity, text, preview.height / 2 - 60, preview.width / 2 - 60, 120);
    }

    @Test
    public void scanFromMainScreenOpensTheScanPage() throws Exception {
        BarcodeActivity activity = open();
        // Closing the tutorial stores is_view_scan_tuto as false, which is why later scanners open
        // without it.
        closeTutorial(activity);
        assertFalse(new SharedPreferenceUtil(activity).get("is_view_scan_tuto", true));
        surfaceCreated(activity);
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // The display orientation matches the 90 degree back camera registered in setUp.
        assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());

        showCentredCode(activity, "item 42&x");

        // A decoded code finishes the scanner with RESULT_OK; Robolectric does not deliver that
        // result itself, so the test forwards it to main.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(ScanFragment.class, Phone.shown(main).getClass());
        String page = Phone.webPage(Phone.shown(main).getView());
        assertTrue(page, page.startsWith("https://www.app-host.example/api/scan?barcode=item+42%26x&uid="));
    }

    @Test
    public void onlyCodesInsideTheScanAreaCountAndNotBehindTheTutorial() throws Exception {
        BarcodeActivity activity = open();
        surfaceCreated(activity);
        // While the tutorial is open, even a centred code is ignored.
        showCentredCode(activity, "behind the tutorial");
        assertFalse(activity.isFinishing());

        closeTutorial(activity);
        // A code in the corner and one starting at y 515 lie outside the scan area, so neither
        // finishes the scanner.
        showCode(activity, "in a corner", 4, 4, 120);
        showCode(activity, "below the area", 180, 515, 120);
        assertFalse(activity.isFinishing());
        showCentredCode(activity, "in the area");
        assertEquals("in the area", shadowOf(activity).getResultIntent().getStringExtra("scan_ok"));

        // Each pair is the x, y of a code near one edge of the area: left 80, right 270, top 120
        // and bottom 400, measured around the centred (180, 260).
        for (int[] nearAnEdge : new int[][]{{80, 260}, {270, 260}, {180, 120}, {180, 400}}) {
            BarcodeActivity again = open();
            // The tutorial was dismissed earlier in this test, so new scanners show none and count
            // codes straight away.
            assertNull(tutorial(again));
            surfaceCreated(again);
            showCode(again, "near an edge", nearAnEdge[0], nearAnEdge[1], 120);
            // The message names the position that failed.
            assertEquals(Arrays.toString(nearAnEdge), "near an edge", shadowOf(again).getResultIntent().getStringExtra("scan_ok"));
        }
    }

    @Test
    public void scansAgainAfterComingBackFromTheBackground() throws Exception {
        ActivityController<BarcodeActivity> controller = Robolectric.buildActivity(BarcodeActivity.class, scanner).setup();
        BarcodeActivity activity = controller.get();
        closeTutorial(activity);
        surfaceCreated(activity);

        // Backgrounding is played as the phone does it: pause and stop, then the surface is
        // destroyed.
        controller.pause().stop();
        SurfaceView surface = activity.findViewById(R.id.my_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // After restart and resume a new surface is created, and the scan that follows shows
        // frames arrive from the reopened camera.
        controller.restart().resume();
        surfaceCreated(activity);
        showCentredCode(activity, "after the break");

        assertEquals("after the break", shadowOf(activity).getResultIntent().getStringExtra("scan_ok"));
    }

    @Test
    public void cameraStartsOnlyOnceThePermissionIsGranted() throws Exception {
        // Denying first makes the activity request CAMERA when it opens.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CAMERA);
        BarcodeActivity activity = open();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        surfaceCreated(activity);
        // The surface exists, but no camera is opened while the permission is missing.
        assertNull(camera(activity));

        // Request code 1000 with a denied result keeps the camera closed.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(camera(activity));
        // The shadow app grants the permission too, so any check the activity makes agrees with
        // the granted result passed in next.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(camera(activity));
    }

    @Test
    public void torchButtonSwitchesTheFlashAndItsLabel() throws Exception {
        BarcodeActivity activity = open();
        closeTutorial(activity);
        surfaceCreated(activity);
        TextView label = activity.findViewById(R.id.scan_ligth_text);

        Phone.click(activity.findViewById(R.id.switch_flashlight));
        // The label names the next action: it reads "OFF" while the torch is on and "ON" once it
        // is off.
        assertEquals("OFF", label.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        Phone.click(activity.findViewById(R.id.switch_flashlight));
        assertEquals("ON", label.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void footerAndMenuReturnToTheMainScreen() {
        BarcodeActivity activity = open();
        // A footer tap on the scanner returns the footer id in the result and finishes, leaving
        // the tab switch to MainActivity.
        Phone.click(activity.findViewById(R.id.fooder_icon_03));
        assertEquals(R.id.fooder_icon_03, shadowOf(activity).getResultIntent().getIntExtra("footer", 0));
        assertTrue(activity.isFinishing());

        BarcodeActivity other = open();
        ListView menu = other.findViewById(R.id.menu_list_view);
        // The menu adapter is filled later, so runUntil waits for it; position 0 returns the news
        // URL under "menu".
        assertTrue(Phone.runUntil(() -> menu.getAdapter() != null));
        menu.performItemClick(null, 0, 0);
        assertEquals("https://www.sample-app.example/api/news", shadowOf(other).getResultIntent().getStringExtra("menu"));
    }
}
