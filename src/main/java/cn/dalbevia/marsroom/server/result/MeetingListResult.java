package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

import java.util.List;

/**
 * Response holding a list of meeting rooms, with no page info.
 */
public class MeetingListResult extends BaseResult {

    private List<MeetingBean> data;

    public List<MeetingBean> getData() {
        return data;
    }

    public void setData(List<MeetingBean> data) {
        this.data = data;
    }

}
