/*
 * Describes one site: its name, address, province, remarks, go_point price and a list of images,
 * each of which carries only a thumbnail URL.
 */
package cn.dalbevia.marsroom.server.result.bean;

import java.util.List;

/**
 * One site (community): name, place, remarks, price per unit (go_point) and images.
 */
public class SiteBean {

    private long id;
    private String site_name;
    private String address;
    private String province;
    private String remarks;
    /**
     * An int, so the price per unit has no fraction; it reads 0 when absent.
     */
    private int go_point;
    /**
     * Null when absent. Each entry holds only a thumbnail, with no full-size URL as MediaListBean
     * has.
     */
    private List<ImagesBean> images;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getGo_point() {
        return go_point;
    }

    public void setGo_point(int go_point) {
        this.go_point = go_point;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    /**
     * One image, by its thumbnail URL.
     */
    public static class ImagesBean {

        /**
         * The image's only field; it is null when the key is missing.
         */
        private String thumb;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
