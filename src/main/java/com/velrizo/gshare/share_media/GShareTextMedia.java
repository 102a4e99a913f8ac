/*
 * A plain text to share.
 */
package com.velrizo.gshare.share_media;

/**
 * Text shares have no title, description or thumbnail, so all three base fields stay null.
 */
public class GShareTextMedia extends GShareBaseMedia {
    private final String text;

    public GShareTextMedia(String text) {
        super(null, null, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
