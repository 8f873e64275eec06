package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.SiteBean;

/**
 * Response whose data is a single SiteBean.
 */
public class CommunityDetailResult extends BaseResult {

    private SiteBean data;

    public SiteBean getData() {
        return data;
    }

    public void setData(SiteBean data) {
        this.data = data;
    }

}
