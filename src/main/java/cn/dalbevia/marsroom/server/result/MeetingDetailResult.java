/*
 * Carries one meeting room's detail as its data, including its half-hour slots and facilities;
 * data is null until set.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

/**
 * Response whose data is a single MeetingBean.
 */
public class MeetingDetailResult extends BaseResult {

    private MeetingBean data;

    public MeetingBean getData() {
        return data;
    }

    public void setData(MeetingBean data) {
        this.data = data;
    }

}
