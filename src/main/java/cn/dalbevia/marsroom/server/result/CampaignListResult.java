/*
 * Extends BaseResult with a PageInfoBean and a list of CampaginBean items; both stay null until
 * their setters run.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.CampaginBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class CampaignListResult extends BaseResult {

    private PageInfoBean info;
    /**
     * Stored by reference; setData does not copy the list.
     */
    private List<CampaginBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<CampaginBean> getData() {
        return data;
    }

    public void setData(List<CampaginBean> data) {
        this.data = data;
    }

}
