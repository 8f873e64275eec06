// Stand-in for the picked-file entry of the com.luck picture selector library (not served for this
// app; the device gallery can't be had here): one picked picture and the copy of it to upload.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** The picked file. */
    public String getPath() {
        return path;
    }

    /** The file to upload: the compressed copy, or the picked file itself when not compressed. */
    public String getCompressPath() {
        return compressPath;
    }

    /** Whether getCompressPath() is a compressed copy. */
    public boolean isCompressed() {
        return !path.equals(compressPath);
    }
}
