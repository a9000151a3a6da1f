/*
 * Decodes drawable resources without density scaling. A static instance is chosen once by API
 * level. Below level 4, a plain decode is used. Otherwise inScaled is cleared in the options
 * before decoding. loadFromResource then sets the bitmap density to 0 so that drawing does not
 * rescale it.
 */
package de.velvidex.wormcontrollibrary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public abstract class UnscaledBitmapLoader 
{
    public static final UnscaledBitmapLoader instance =
        Build.VERSION.SDK_INT < 4 ? new Old() : new New();
 
    abstract Bitmap
    load(Resources resources, int resId, BitmapFactory.Options options);
 

 
    private static class Old extends UnscaledBitmapLoader {
        @Override 
        Bitmap
        load(Resources res, int resId, BitmapFactory.Options opts) {
 
            return BitmapFactory.decodeResource(res, resId, opts);
        }
    }   
 
    private static class New extends UnscaledBitmapLoader {
        @Override 
        Bitmap
        load(Resources res, int resId, BitmapFactory.Options opts) {
 
            // Options are created when null. A caller's own options object is changed in place, so
            // its inScaled stays false afterwards.
            if (opts == null) {
                opts = new BitmapFactory.Options();
            }
            opts.inScaled = false;
 
            return BitmapFactory.decodeResource(res, resId, opts);
        }
    }
    public static Bitmap 
    loadFromResource(Resources res, int resId, BitmapFactory.Options opts) {
        Bitmap bitmap = instance.load(res, resId, opts);
        bitmap.setDensity(0);
        return bitmap;
    }   
 
}
