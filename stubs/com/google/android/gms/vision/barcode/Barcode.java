// Stand-in for Google Play Services Vision's Barcode (not served by any registry): the decoded
// text and where the code lies in the frame, in frame pixels.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {
    public String displayValue;
    private final Rect boundingBox;

    public Barcode(String displayValue, Rect boundingBox) {
        this.displayValue = displayValue;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
