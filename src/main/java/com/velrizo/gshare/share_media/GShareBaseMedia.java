/*
 * What is shared: every media may carry a title, a description and a thumbnail.
 */
package com.velrizo.gshare.share_media;

import android.graphics.Bitmap;

public abstract class GShareBaseMedia {
    private final String title;
    private final String description;
    private final Bitmap thumb;

    protected GShareBaseMedia(String title, String description, Bitmap thumb) {
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
