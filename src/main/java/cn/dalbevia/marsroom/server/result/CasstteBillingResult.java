/*
 * Holds the running-session response as plain getters and setters over BaseResult's code and
 * message plus one DataBean. No value is checked or converted, so unset fields come back as null
 * or 0.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.SiteBean;

import java.util.List;

/**
 * Response whose data is the running cassette session: its site, times and images.
 */
public class CasstteBillingResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One session. Times are epoch milliseconds; server_now is the server's clock.
     */
    public static class DataBean {

        private SiteBean site;
        private long start_time;
        private long end_time;
        /**
         * Measured against server_now, elapsed time does not depend on the device clock:
         * server_now 1,000,000 and start_time 400,000 give 600,000 ms, or ten minutes.
         */
        private long server_now;
        /**
         * Entries are SiteBean.ImagesBean, so this list and a site's own images share one type;
         * the list is null when never set.
         */
        private List<SiteBean.ImagesBean> images;

        public SiteBean getSite() {
            return site;
        }

        public void setSite(SiteBean site) {
            this.site = site;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public long getServer_now() {
            return server_now;
        }

        public void setServer_now(long server_now) {
            this.server_now = server_now;
        }

        public List<SiteBean.ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<SiteBean.ImagesBean> images) {
            this.images = images;
        }
    }
}
