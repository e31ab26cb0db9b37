// Stand-in for Google Play Services Vision's BarcodeDetector (not served by any registry): it
// decodes the frame's grey levels, turned upright by the frame's rotation, with zxing core (QR
// codes and the common 1D and 2D formats) and reports the code found with the bounding box of
// zxing's result points in the upright frame.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

/**
 * Decodes each frame with zxing after turning its grey levels upright and reports at most one
 * code, under key 0, unlike Play Services, whose detector can report several codes in one frame.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        int rotation = frame.getMetadata().getRotation();
        data = upright(data, width, height, rotation);
        if (rotation == Frame.ROTATION_90 || rotation == Frame.ROTATION_270) {
            width = frame.getMetadata().getHeight();
            height = frame.getMetadata().getWidth();
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            barcodes.append(0, new Barcode(result.getText(), bounds(result.getResultPoints())));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    /**
     * The grey levels turned clockwise by the rotation's quarter turns.
     */
    private static byte[] upright(byte[] data, int width, int height, int rotation) {
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index;
                switch (rotation) {
                    case Frame.ROTATION_90:
                        index = x * height + height - 1 - y;
                        break;
                    case Frame.ROTATION_180:
                        index = (height - 1 - y) * width + width - 1 - x;
                        break;
                    case Frame.ROTATION_270:
                        index = (width - 1 - x) * height + y;
                        break;
                    default:
                        index = y * width + x;
                }
                turned[index] = data[y * width + x];
            }
        }
        return turned;
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect rect = null;
        for (ResultPoint point : points) {
            int x = Math.round(point.getX());
            int y = Math.round(point.getY());
            if (rect == null) {
                rect = new Rect(x, y, x, y);
            } else {
                rect.union(x, y);
            }
        }
        return rect == null ? new Rect() : rect;
    }

    public static class Builder {
        /**
         * The context is ignored in this stub, so no Play Services detector stands behind it.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
