// Stand-in for Google Play Services Vision's BarcodeDetector (not served by any registry): it
// decodes the frame's grey levels with zxing core (QR codes and the common 1D and 2D formats) and
// reports the code found with the bounding box of zxing's result points.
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
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
