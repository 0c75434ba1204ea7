/*
 * Shapes a photo with a mask image and then draws an edge image over it, for example to make a
 * framed avatar. Mask and edge images are decoded from resources and cached per resource id behind
 * weak references. The public overloads take a Bitmap or encoded bytes, and some first scale every
 * image to a square of the given size. All of them end in one private pixel pass. There, opaque
 * black mask pixels clear the photo pixel, transparent mask pixels leave it unchanged, and other
 * mask pixels give it the inverted mask alpha. The edge image is then drawn on top.
 * getFileNameByUrl is a separate helper that takes the last path segment of a URL.
 */
package com.zalrelor.uac.android.api.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class PhotoUtil {
    
    /**
     * Keyed by resource id. Weak references let the garbage collector reclaim the bitmaps, and
     * getBitmap decodes them again once they are cleared.
     */
    private static SparseArray<WeakReference<Bitmap>> sBitmap = new SparseArray<WeakReference<Bitmap>>();

    
    private static synchronized Bitmap getBitmap(Context context, final int resId) {
        Bitmap bitmap = null;
        
        WeakReference<Bitmap> maskResBitmapReferece = sBitmap.get(resId);
        if (maskResBitmapReferece != null) {
            bitmap = maskResBitmapReferece.get();
        }
        
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            sBitmap.put(resId, new WeakReference<Bitmap>(bitmap));
        }
        
        return bitmap;
    }
    
    /**
     * All three images are brought to size by size before masking, so the mask and the photo line
     * up pixel for pixel.
     */
    public static Bitmap createMaskBitmap(Bitmap upperBitmap, Bitmap underBitmap, Bitmap photoBitmap, int size) {
        upperBitmap = scaleBitmap(upperBitmap, size);
        underBitmap = scaleBitmap(underBitmap, size);
        photoBitmap = scaleBitmap(photoBitmap, size);
        return createMaskBitmap(upperBitmap, underBitmap, photoBitmap);
    }
    
    public static Bitmap createMaskBitmap(Context context, final int maskResId, final int edgeResId, Bitmap photoBitmap, int size) {
        // A resource id of zero or below skips masking, and the photo is returned as it came in.
        if (maskResId > 0 && edgeResId > 0) {
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            photoBitmap = createMaskBitmap(maskBitmap, edgeBitmap, photoBitmap, size);
        }
        return photoBitmap;
    }
    
    private static Bitmap scaleBitmap(Bitmap bitmap, int rect) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            // Only the width is checked: a bitmap that is already size pixels wide is kept even if
            // its height is different. Otherwise extractThumbnail crops it to the centre and
            // scales it to a square.
            if (width != rect) {
                Bitmap extraction = ThumbnailUtils.extractThumbnail(bitmap, rect, rect);
                bitmap = extraction;
            }
        }
        return bitmap;
    }
    
    public static Bitmap createMaskBitmap(Context context, final int maskResId, final int edgeResId,
            byte[] photoBitmapBuffer) {
        
        Bitmap resultBitmap = null;
        if (maskResId > 0 && edgeResId > 0) {
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            // photoBitmapBuffer must not be null. Bytes that fail to decode give a null photo, and
            // the method then returns null.
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBitmapBuffer, 0, photoBitmapBuffer.length);
            if (photoBitmap != null) {
                Bitmap tmpBitmap = createMaskBitmap(maskBitmap, edgeBitmap, photoBitmap);
                photoBitmap.recycle();
                resultBitmap = tmpBitmap;
            }
        }
        return resultBitmap;
    }
    
    public static Bitmap createMaskBitmap(Context context, final int maskResId, final int edgeResId, Bitmap photoBitmap) {
        if (maskResId > 0 && edgeResId > 0) {
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            // The core method may recycle the bitmap passed in, so callers should use only the
            // returned bitmap afterwards.
            photoBitmap = createMaskBitmap(maskBitmap, edgeBitmap, photoBitmap);
        }
        return photoBitmap;
    }
    
    private static Bitmap createMaskBitmap(Bitmap upperBitmap, Bitmap underBitmap, Bitmap photoBitmap) {
        if (upperBitmap == null || underBitmap == null || photoBitmap == null) {
            return photoBitmap;
        }
        
        // The mask decides the output size, and despite its name, size is the mask's width.
        int size = upperBitmap.getWidth();
        int height = upperBitmap.getHeight();
        
        // The photo is stretched, not cropped, when its width differs or it is shorter than the
        // mask. A taller photo of the same width is kept, and only its top rows are read.
        if (photoBitmap.getWidth() != size || photoBitmap.getHeight() < height) {
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, size, height, true);
        }

        int[] upper = new int[size * height];
        int[] photo = new int[size * height];
        upperBitmap.getPixels(upper, 0, size, 0, 0, size, height);
        photoBitmap.getPixels(photo, 0, size, 0, 0, size, height);
        for (int i = 0; i < upper.length; i++) {
            // Needs an exact match with opaque black. ANDing with zero then makes the photo pixel
            // fully transparent.
            if (upper[i] == 0xFF000000) {
                photo[i] = (photo[i] & 0x00000000);
            } else if (upper[i] != 0x00000000) {
                // the photo takes the inverted alpha of the mask pixel
                int mask = 0xFF000000 & upper[i];
                // Example: a mask pixel of 0x80FFFFFF gives mask 0x80000000, and 0xFF000000 minus
                // that is 0x7F000000, so the photo keeps its colour with alpha 0x7F. The int
                // subtraction wraps, but the top byte still comes out right.
                mask = 0xFF000000 - mask;
                photo[i] = (photo[i] & 0x00FFFFFF) | mask;
            }
        }
        
        photoBitmap.recycle();
        // A fresh ARGB_8888 bitmap keeps the alpha values written into the photo array.
        photoBitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
        photoBitmap.setPixels(photo, 0, size, 0, 0, size, height);

        Canvas canvas = new Canvas(photoBitmap);
        // The edge image is drawn at the origin over the masked photo and blends by its own alpha.
        canvas.drawBitmap(underBitmap, 0, 0, null);

        return photoBitmap;
    }
    
    public static String getFileNameByUrl(String url) {
        String decodeUrl = "";
        if (!TextUtils.isEmpty(url)) {
            int end = url.indexOf("?");
            if (end < 0) {
                end = url.length();
            }
            int index = url.lastIndexOf("/", end - 1);
            decodeUrl = url.substring(index + 1, end);
        }
        return decodeUrl;
    }
}
