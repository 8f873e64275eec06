/*
 * Carries one page of members. info reports the page number, page size and total count, and data
 * holds the MemberBean entries served for that page.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

/**
 * Page of members. info and data stay null until set.
 */
public class UserListResult extends BaseResult {

    private PageInfoBean info;
    private List<MemberBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<MemberBean> getData() {
        return data;
    }

    public void setData(List<MemberBean> data) {
        this.data = data;
    }

}
