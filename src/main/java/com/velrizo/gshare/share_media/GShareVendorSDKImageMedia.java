/*
 * An image to share; the engine makes its thumbnail from the image itself.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKImageMedia extends GShareBaseMedia {
    private final Bitmap image;

    public GShareVendorSDKImageMedia(Bitmap image, String title, String description) {
        super(title, description, null);
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
