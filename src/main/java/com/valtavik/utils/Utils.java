/*
 * Small static helpers for an Android app: converting dp to pixels, scaling a text size by the
 * device's screen density, and turning drawables or named resources into bitmaps. Density comes
 * from the ro.sf.lcd_density system property, read by reflection on android.os.SystemProperties,
 * and falls back to the display's physical dpi rounded up to a standard density bucket.
 * tryDecodeResource resolves a name to a resource id and hands the drawable to drawableToBitmap,
 * which renders it with rounded corners.
 */
package com.valtavik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class Utils {
    public static float convertDpToPx(@NonNull Context context, float size){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Reflection handles cached across calls; if loading fails they stay null and the next call
     * tries again.
     */
    static private Method systemPropsGetter = null;
    static private Class<?> systemPropsClass = null;
    @SuppressLint("PrivateApi")
    @Nullable
    static private String getSystemProperty(@NonNull Context context, @NonNull String key){
        if(systemPropsGetter == null || systemPropsClass == null){
            try {
                systemPropsClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                systemPropsGetter = systemPropsClass.getMethod("get", String.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(systemPropsGetter != null && systemPropsClass != null){
            try {
                return (String)systemPropsGetter.invoke(systemPropsClass, key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Ascending order matters: convertTextSize picks the first bucket that is not below the
     * measured dpi.
     */
    static private final int[] densities = {
            DisplayMetrics.DENSITY_LOW,
            DisplayMetrics.DENSITY_MEDIUM,
            DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_260,
            DisplayMetrics.DENSITY_280,
            DisplayMetrics.DENSITY_300,
            DisplayMetrics.DENSITY_XHIGH,
            DisplayMetrics.DENSITY_340,
            DisplayMetrics.DENSITY_360,
            DisplayMetrics.DENSITY_400,
            DisplayMetrics.DENSITY_420,
            DisplayMetrics.DENSITY_XXHIGH,
            DisplayMetrics.DENSITY_560,
            DisplayMetrics.DENSITY_XXXHIGH,
    };

    /**
     * Scales a size by density relative to 160 dpi. Example: the property reads "420", so 12
     * becomes 12 * 420 / 160 = 31.5. Without the property, xdpi 401 and ydpi 403 average 402 and
     * round up to the 420 bucket. An average above the highest bucket is used as is. Non-positive
     * input is returned unchanged.
     */
    static public float convertTextSize(@NonNull Context context, float density){
        if(density <= 0)
            return density;
        final String prop = getSystemProperty(context, "ro.sf.lcd_density");
        Float value = null;
        if(prop != null && !prop.isEmpty()){
            try {
                value = Float.valueOf(Integer.parseInt(prop));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(value == null){
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if(metrics == null)
                return density;

            float d = (metrics.xdpi + metrics.ydpi) * 0.5f;
            value = d;
            for(int standard: densities){
                if(d <= standard){
                    value = (float)standard;
                    break;
                }
            }
        }
        return density * value / DisplayMetrics.DENSITY_DEFAULT;
    }

    static public Bitmap drawableToBitmap(@NonNull Context context, @NonNull Drawable drawable){

        // A bitmap-backed drawable returns its own bitmap object, without the rounded-corner clip
        // applied below.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if(bitmap != null)
                return bitmap;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, which report -1, are drawn into a 1x1 bitmap.
        Bitmap bitmap = (width > 0 && height > 0) ?
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) :
                Bitmap.createBitmap(1,1,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path clipPath = new Path();
        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        RectF rect = new RectF(dst);
        // Corners are clipped to a 3dp radius before drawing, so only the rounded area receives
        // pixels.
        float radius = convertDpToPx(context, 3.f);
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        drawable.setBounds(dst);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Looks in mipmap first and then drawable; an id of 0 is treated as not found and gives null.
     */
    @Nullable static public Bitmap tryDecodeResource(@NonNull Context context, @NonNull String name){
        int id = InternalResources.getIdentifier(context, name, "mipmap");
        if (id == 0){
            id = InternalResources.getIdentifier(context, name, "drawable");
        }
        if(id == 0)
            return null;
        return drawableToBitmap(context, context.getResources().getDrawable(id));
    }
}
