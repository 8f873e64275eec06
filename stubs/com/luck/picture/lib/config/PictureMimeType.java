// Stand-in for the media types of the com.luck picture selector library (not served for this app):
// the one type its callers pick, images.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    static final int IMAGE = 1;

    /** Images. */
    public static int ofImage() {
        return IMAGE;
    }
}
