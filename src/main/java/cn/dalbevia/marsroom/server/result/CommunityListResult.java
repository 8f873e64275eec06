/*
 * Extends BaseResult with a list of SiteBean items only; unlike the paged results here, it has no
 * page info.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.SiteBean;

import java.util.List;

public class CommunityListResult extends BaseResult {

    private List<SiteBean> data;

    public List<SiteBean> getData() {
        return data;
    }

    public void setData(List<SiteBean> data) {
        this.data = data;
    }

}
