/*
 * Two static helpers. One decodes a drawable from the assets folder; the other writes a bitmap to
 * the cache and returns a content URI that another app can open through FileProvider.
 */
package com.zalderia.staff.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images kept in the app's assets, and bitmaps shared with other apps through GenericFileProvider.
 */
public class AssetImageLoader {

    /**
     * @return the drawable of the asset at assetPath, or null when there is none
     */
    public static Drawable loadDrawable(Context context, String assetPath) {
        try (InputStream stream = context.getAssets().open(assetPath)) {
            // createFromStream returns null for data it cannot decode, so null also stands for an
            // unreadable image.
            return Drawable.createFromStream(stream, assetPath);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG into the cache folder that file_paths.xml shares.
     *
     * @return its content URI, or null when it could not be written
     */
    public static Uri saveImage(Context context, Bitmap bitmap) {
        final File folder = new File(context.getCacheDir(), "images");
        // The file name is always the same, so each call overwrites the previous image, and an
        // earlier URI then shows the new one.
        final File file = new File(folder, "share_image.png");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("AssetImageLoader", e.toString());
            return null;
        }
        // The authority must match the manifest's FileProvider entry and the images folder must be
        // listed in its paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
