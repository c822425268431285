// Stand-in for AMap 3D SDK com.amap.api.maps.model.BitmapDescriptor: a marker icon (a bitmap, a drawable resource, or the default pin).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class BitmapDescriptor {
    final int resId;
    final android.graphics.Bitmap bitmap;

    BitmapDescriptor(int resId, android.graphics.Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** Called by the map to draw the marker. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        if (resId != 0) {
            return context.getResources().getDrawable(resId, context.getTheme());
        }
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.RED);
        pin.setStroke(size / 8, Color.WHITE);
        pin.setSize(size, size);
        return pin;
    }
}
