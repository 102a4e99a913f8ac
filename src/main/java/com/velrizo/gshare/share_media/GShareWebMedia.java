/*
 * A web page to share, shown with its title, description and thumbnail.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public class GShareWebMedia extends GShareBaseMedia {
    private final String webPageUrl;

    public GShareWebMedia(String webPageUrl, String title, String description, Bitmap thumb) {
        super(title, description, thumb);
        this.webPageUrl = webPageUrl;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }
}
