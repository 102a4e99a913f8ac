/*
 * A video to share, by its URL.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKVideoMedia extends GShareBaseMedia {
    private final String videoUrl;

    public GShareVendorSDKVideoMedia(String videoUrl, String title, String description, Bitmap thumb) {
        // The URL is stored as given, null or empty included; title, description and thumbnail are
        // held by GShareBaseMedia.
        super(title, description, thumb);
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
