package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

/**
 * Response holding a list of members, with no page info.
 */
public class RecommendResult extends BaseResult {

    private List<MemberBean> data;

    public List<MemberBean> getData() {
        return data;
    }

    public void setData(List<MemberBean> data) {
        this.data = data;
    }

}
