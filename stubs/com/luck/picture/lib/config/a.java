// Stand-in for the media types of the com.luck picture selector library (not served for this app),
// under the short name one caller writes for PictureMimeType.
package com.luck.picture.lib.config;

public final class a {

    /** Images, as PictureMimeType.b(). */
    public static int b() {
        return PictureMimeType.b();
    }
}
