/*
 * A piece of music to share, by its URL.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKMusicMedia extends GShareBaseMedia {
    private final String musicUrl;

    public GShareVendorSDKMusicMedia(String musicUrl, String title, String description, Bitmap thumb) {
        super(title, description, thumb);
        this.musicUrl = musicUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }
}
