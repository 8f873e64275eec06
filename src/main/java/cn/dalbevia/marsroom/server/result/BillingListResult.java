/*
 * Extends BaseResult with a PageInfoBean and a list of BillingBean items; both stay null until
 * their setters run.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.BillingBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class BillingListResult extends BaseResult {

    private PageInfoBean info;
    /**
     * Stored by reference; setData does not copy the list.
     */
    private List<BillingBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<BillingBean> getData() {
        return data;
    }

    public void setData(List<BillingBean> data) {
        this.data = data;
    }

}
