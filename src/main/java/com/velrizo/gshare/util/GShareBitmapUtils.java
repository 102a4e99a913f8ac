/*
 * Turns bitmaps into the bytes a share carries: whole (PNG), saved to a file, or compressed as
 * JPEG down to a byte size.
 */
package com.velrizo.gshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class GShareBitmapUtils {

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void saveBitmapFile(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            GShareLogUtils.e("save bitmap file failed: " + e);
        }
    }

    /**
     * JPEG at the highest quality (in steps of 10) that fits maxBytes; where even quality 10 does
     * not, the bitmap is halved until it fits.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static byte[] compressBitmap(byte[] data, int maxBytes) {
        return compressBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), maxBytes);
    }
}
