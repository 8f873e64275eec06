package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;

/**
 * Response whose data is a single MemberBean.
 */
public class LoginResult extends BaseResult {

    private MemberBean data;

    public MemberBean getData() {
        return data;
    }

    public void setData(MemberBean data) {
        this.data = data;
    }

}
