/*
 * Decodes an image file into an ImageView in two passes. The first pass reads only the dimensions.
 * The second decodes with a power-of-two sample size, chosen so that each side divided by it is at
 * most 1024. For a 4000x3000 file the scale goes 1, 2, 4: 4000/2=2000 is still too wide and
 * 4000/4=1000 fits, so the bitmap is about 1000x750.
 */
package com.acme.hsrpkyccustomer.capturephoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a photo file into an ImageView, scaled down so that neither side is more than MAX_SIZE pixels.
 */
public class ImageLoader {

    private static final int MAX_SIZE = 1024;

    public void displayImage(File file, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int scale = 1;
        while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        imageView.setImageBitmap(bitmap);
    }
}
