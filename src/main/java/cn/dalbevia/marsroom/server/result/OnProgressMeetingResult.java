package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

import java.util.List;

/**
 * Response holding the user's meetings that are running or about to start.
 */
public class OnProgressMeetingResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One meeting: its room and its start time in epoch milliseconds.
     */
    public static class DataBean {

        private MeetingBean meeting_room;
        private long meeting_start;

        public MeetingBean getMeeting_room() {
            return meeting_room;
        }

        public void setMeeting_room(MeetingBean meeting_room) {
            this.meeting_room = meeting_room;
        }

        public long getMeeting_start() {
            return meeting_start;
        }

        public void setMeeting_start(long meeting_start) {
            this.meeting_start = meeting_start;
        }
    }
}
