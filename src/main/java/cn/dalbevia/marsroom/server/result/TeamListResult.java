/*
 * Carries one page of teams. info reports the page number, page size and total count, and data
 * holds the TeamBean entries of that page.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;

import java.util.List;

/**
 * Page of teams. info and data stay null until set.
 */
public class TeamListResult extends BaseResult {

    private PageInfoBean info;
    private List<TeamBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<TeamBean> getData() {
        return data;
    }

    public void setData(List<TeamBean> data) {
        this.data = data;
    }

}
