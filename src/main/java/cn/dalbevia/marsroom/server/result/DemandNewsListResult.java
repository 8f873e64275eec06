/*
 * Extends BaseResult with a PageInfoBean and a list of DemandItemBean items, a type taken from the
 * base package.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class DemandNewsListResult extends BaseResult {

    private PageInfoBean info;
    /**
     * Stored by reference; setData does not copy the list, and it stays null until set.
     */
    private List<DemandItemBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<DemandItemBean> getData() {
        return data;
    }

    public void setData(List<DemandItemBean> data) {
        this.data = data;
    }

}
