/*
 * Holds post text, an int type and a list of FilePathBean entries, each wrapping one file string.
 * The fields are package-private, and the list is kept by reference.
 */
package cn.dalbevia.marsroom.server.request;

import java.util.List;

public class APIPostDemandParam {

    String postText;
    int type;
    List<FilePathBean> postImages;

    public APIPostDemandParam(String postText, int type, List<FilePathBean> postImages) {
        this.postText = postText;
        this.type = type;
        this.postImages = postImages;
    }

    public static class FilePathBean{
        String file;

        public FilePathBean(String file) {
            this.file = file;
        }
    }

}
