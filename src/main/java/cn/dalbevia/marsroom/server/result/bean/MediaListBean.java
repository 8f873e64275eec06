package cn.dalbevia.marsroom.server.result.bean;

/**
 * One image of a post: thumbnail URL and full-size URL.
 */
public class MediaListBean {

    private String thumb;
    private String url;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
