/*
 * Shows a barcode-scanning camera preview, a slide-out menu loaded from the API and a five-icon
 * footer, and returns one outcome to the caller as an activity result. The result holds the
 * scanned value under "scan_ok", a menu URL under "menu" or a footer view id under "footer".
 * onCreate binds views, requests the menu, sets the icon images with index 4 highlighted, and
 * calls startScan. startScan builds the detector and camera source, ties camera start and stop to
 * the surface lifecycle and asks for camera permission. A detection counts only while no tutorial
 * dialog is open and its mapped box lies inside the centered scan area.
 */
package com.prirevia.android.activtiy.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.qrcode.ui.CameraSource;
import com.prirevia.android.apiutil.ApiManager;
import com.prirevia.android.apiutil.entity.MenuEntity;
import com.prirevia.android.dialog.ScanTutoDialog;
import com.prirevia.android.util.DialogUtils;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class BarcodeActivity extends Activity {

	/**
	 * Request code that onRequestPermissionsResult matches to start the camera after a grant.
	 */
	private final int REQUEST_PERMISSION = 1000;

	private SurfaceView surfaceView;

	@Bind({ R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04, R.id.fooder_icon_05 })
	ImageView[] fooderImage;

	@Bind(R.id.drawer_layout)
	DrawerLayout drawerLayout;

	@Bind(R.id.menu_list_view)
	ListView menuList;

	/**
	 * Parallel to fooderImage by index, so both arrays need at least as many entries as there are
	 * icons; onCreate fills them before setFooder reads them.
	 */
	int[] fooderOn;
	int[] fooderOff;

	@OnClick(value = { R.id.fooder_icon_01, R.id.fooder_icon_02, R.id.fooder_icon_03, R.id.fooder_icon_04 })
	void fooderTransaction(View view) {
		// Any of the four icons ends the activity, and the caller reads the clicked view's id from
		// the "footer" extra.
		Intent intent = new Intent();
		intent.putExtra("footer", view.getId());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@OnClick(R.id.header_menu)
	void menuClick() {
		GAUtils.sendClickAction(this, "bt_header_menu");
		drawerLayout.openDrawer(Gravity.START);
	}

	@OnClick(R.id.menu_close)
	void menuClose() {
		drawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);

		// Must run before drawerLayout is used below, since the bound fields are null until then.
		ButterKnife.bind(this);

		final BarcodeActivity activity = this;

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				GAUtils.sendScreen(activity, "sc_menu");
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		// The request is asynchronous, so the drawer list stays empty until onNext hands the
		// entities to setMenu.
		getMenu();

		fooderOn = new int[] { Utils.getLocalMipmap(this, R.string.f_home_on), Utils.getLocalMipmap(this, R.string.f_event_on), Utils.getLocalMipmap(this, R.string.f_coupon_on),
						Utils.getLocalMipmap(this, R.string.f_food_on), Utils.getLocalMipmap(this, R.string.f_otome_on) };
		fooderOff = new int[] { Utils.getLocalMipmap(this, R.string.f_home_off), Utils.getLocalMipmap(this, R.string.f_event_off), Utils.getLocalMipmap(this, R.string.f_coupon_off),
						Utils.getLocalMipmap(this, R.string.f_food_off), Utils.getLocalMipmap(this, R.string.f_otome_off) };

		// Looked up directly, not bound, and set here before hasFlash may hide the button;
		// switchFlashlight relies on lightText being set.
		switchFlashlightButton = (LinearLayout) findViewById(R.id.switch_flashlight);
		lightText = (TextView) findViewById(R.id.scan_ligth_text);

		if (!hasFlash()) {
			switchFlashlightButton.setVisibility(View.GONE);
		}

		GAUtils.sendScreen(this, "sc_scan");
		// Index 4 gives the fifth icon its "on" image and the other four their "off" images.
		setFooder(4);

		startScan();

	}


	/**
	 * Walks the icons in array order and compares each position with fooder. A value outside 0 to
	 * 4, such as -1, matches no position and turns every icon off.
	 */
	public void setFooder(int fooder) {
		int i = 0;
		for (ImageView elem : fooderImage) {
			if (i == fooder) {
				elem.setImageResource(fooderOn[i]);
			} else {
				elem.setImageResource(fooderOff[i]);
			}
			i++;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
		// The preference defaults to true, so the tutorial opens on every resume until a false
		// value is stored. While mDialog is non-null, receiveDetections ignores every frame.
		if(sp.get("is_view_scan_tuto", true)) {
			mDialog = DialogUtils.makeTutoDialog(this,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the reference lets detections through again.
					mDialog = null;
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause means the next onResume builds a fresh dialog if the preference is
		// still true.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean isLightOn = false;

	private TextView lightText;

	private LinearLayout switchFlashlightButton;

	private boolean hasFlash() {
		return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * isLightOn starts false and flips on each call without reading the camera's real mode. When
	 * the torch goes on the label reads "OFF", and the reverse, so the label names what the next
	 * tap will do. cameraSource must already exist, which startScan ensures from onCreate.
	 */
	public void switchFlashlight(View view) {
		if (!isLightOn) {
			lightText.setText("OFF");
			cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else {
			lightText.setText("ON");
			cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		isLightOn = !isLightOn;
	}

	private void getMenu() {
		// Errors and completion are ignored, so on failure the menu simply stays empty.
		ApiManager.getStaticApi().getMenu(new Observer<List<MenuEntity>>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(List<MenuEntity> menuEntities) {
				setMenu(menuEntities);
			}
		}, this);
	}

	/**
	 * menuStrings keeps the same order as menuEntities, so a clicked list position indexes
	 * straight back into menuEntities for its URL.
	 */
	private void setMenu(final List<MenuEntity> menuEntities) {
		final List<String> menuStrings = new ArrayList<>();
		for (MenuEntity elem : menuEntities) {
			menuStrings.add(elem.getName());
		}

		final ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.adapter_menu_text,
						menuStrings
		);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("menu", menuEntities.get(position).getUrl());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		menuList.setAdapter(menuAdapter);
	}


	//
	//  QRCode Function
	//
	private CameraSource cameraSource;
	private View scanArea;
	ScanTutoDialog mDialog = null;

	/**
	 * Scales into surface pixels, then mirrors across the surface width. For example, with a
	 * surface 1080 wide and a camera width of 720 the factor is 1.5, so x = 100 becomes 150 and
	 * then 930.
	 */
	public float translateX(float x) {
		return surfaceView.getWidth() - scaleX(x);
	}

	public float translateY(float y) {
		return scaleY(y);
	}

	/**
	 * Multiplies by the ratio of surface width to camera width from cameraW, so the result depends
	 * on the current orientation.
	 */
	public float scaleX(float horizontal) {
		int cw = cameraW();
		int sw = surfaceView.getWidth();
		float ws = (float) sw / (float) cw;
		return horizontal * ws;
	}

	public float scaleY(float vertical) {
		int ch = cameraH();
		int sh = surfaceView.getHeight();
		float hs = (float) sh / (float) ch;
		return vertical * hs;
	}

	/**
	 * Keeps only the board's size and centers it on the surface, ignoring where the board actually
	 * sits. For example, a 600 by 400 board on a 1080 by 1920 surface gives center (540, 960), so
	 * left is 240, right 840, top 760 and bottom 1160.
	 */
	public RectF translate(RectF board) {

		float wp2 = (float) (board.width() * 0.5);
		float hp2 = (float) (board.height() * 0.5);

		int sh = surfaceView.getHeight();
		int sw = surfaceView.getWidth();

		int surfaceCenterX = (int) (sw * 0.5);
		int surfaceCenterY = (int) (sh * 0.5);

		RectF ret = new RectF();

		ret.top = surfaceCenterY - hp2;
		ret.bottom = surfaceCenterY + hp2;
		ret.left = surfaceCenterX - wp2;
		ret.right = surfaceCenterX + wp2;

		return ret;
	}

	/**
	 * Sorts the preview sides so the result matches the screen orientation. Portrait returns the
	 * longer side and landscape the shorter, so a 1280 by 720 preview gives 1280 in portrait;
	 * cameraW does the opposite.
	 */
	private int cameraH() {
		//逆！逆！
		Size size = cameraSource.getPreviewSize();
		int min = Math.min(size.getWidth(), size.getHeight());
		int max = Math.max(size.getWidth(), size.getHeight());

		if (isPortraitMode()) {
			return max;
		}
		return min;
	}

	private int cameraW() {
		//逆！逆！
		Size size = cameraSource.getPreviewSize();
		int min = Math.min(size.getWidth(), size.getHeight());
		int max = Math.max(size.getWidth(), size.getHeight());

		if (isPortraitMode()) {
			return min;
		}
		return max;
	}

	/**
	 * Any orientation other than portrait, including undefined, is treated as landscape.
	 */
	private boolean isPortraitMode() {
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}

		return false;
	}

	private void startScan() {
		L.d("startScan");

		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();

		L.d("startScan2");

		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
			@Override
			public void release() {

			}

			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				if(mDialog != null) {
					return;
				}
				if (detections.getDetectedItems().size() == 0) {
					return;
				}

				// Only the first detected barcode is checked, and any others in the same frame are
				// ignored.
				Barcode b = detections.getDetectedItems().valueAt(0);

				RectF rect = new RectF(b.getBoundingBox());

				// Mirroring turns the right edge into the left one, so the box stays the right way
				// round and contains takes it whole.
				rect.left = translateX(b.getBoundingBox().right);
				rect.top = translateY(rect.top);
				rect.right = translateX(b.getBoundingBox().left);
				rect.bottom = translateY(rect.bottom);

				// The visible rect is in scanArea's own coordinates, and translate uses only its
				// width and height.
				Rect tmp = new Rect();
				scanArea.getLocalVisibleRect(tmp);

				RectF board = translate(new RectF(tmp));

				// The whole mapped box must fit inside the board; otherwise nothing happens and
				// later frames are tried.
				if (board.contains(rect)) {
					Intent intent = new Intent();
					intent.putExtra("scan_ok", b.displayValue);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector).setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE).build();

		L.d("startScan3");

		surfaceView = (SurfaceView) findViewById(R.id.my_surface_view);
		scanArea = findViewById(R.id.scan_area);

		// The camera starts only once a surface exists and permission is held, and it stops
		// whenever the surface goes away.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					L.d("surfaceCreated1");
					// Without permission the preview is left idle; onRequestPermissionsResult
					// starts it after a grant.
					if (ActivityCompat.checkSelfPermission(BarcodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						L.d("surfaceCreated2");
						return;
					}
					else {
						L.d("surfaceCreated3");
						cameraSource.start(surfaceView.getHolder());
					}
				} catch (IOException e) {
					L.d("surfaceCreated4");
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Only the camera stops with the surface; the detector and its processor stay for
				// the next surface.
				cameraSource.stop();
			}
		});

		// Runs after the surface callback is registered, so a grant can start the camera on the
		// surface that already exists.
		checkCameraPermission();

		L.d("startScan4");
	}

	private void checkCameraPermission() {
		L.d("checkCameraPermission");
		// Below Android M there is no runtime request; the permission comes from the install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestCameraPermission();
			}
		}
	}

	private void requestCameraPermission() {
		L.d("requestCameraPermission");
		final String[] permissions = new String[] { Manifest.permission.CAMERA };
		// Both branches make the same request, so the rationale check changes nothing.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
		} else {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		L.d("onRequestPermissionsResult");
		switch (requestCode) {
			case REQUEST_PERMISSION: {
				// grantResults is empty when the request was interrupted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						// Permission is checked again just before start, and the method returns
						// without starting if it is not held.
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						cameraSource.start(surfaceView.getHolder());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

}
