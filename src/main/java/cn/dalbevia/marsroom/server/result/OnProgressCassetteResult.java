package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.SiteBean;

/**
 * Response whose data is the cassette session in progress, if any.
 */
public class OnProgressCassetteResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The session's site.
     */
    public static class DataBean {

        private SiteBean site;

        public SiteBean getSite() {
            return site;
        }

        public void setSite(SiteBean site) {
            this.site = site;
        }
    }
}
