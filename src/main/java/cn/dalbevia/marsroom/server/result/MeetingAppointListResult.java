/*
 * Response model for a paged list: page info plus a list of DataBean entries. Each entry carries
 * several long time values, int status codes, an invite code and a nested MeetingBean room. All
 * accessors are plain field reads and writes with no checks or copies.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MeetingBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class MeetingAppointListResult extends BaseResult {

    private PageInfoBean info;
    private List<DataBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One list entry. Every field is private with a matching getter and setter, and any field the
     * data leaves out keeps its Java default: 0 or null.
     */
    public static class DataBean {

        /**
         * The time fields are raw longs; this class neither converts nor compares them, so their
         * unit and any meaning of 0 come from whoever sets them.
         */
        private long booking_time;
        private long id;
        /**
         * Plain string, null until set.
         */
        private String invite_code;
        private long meeting_date;
        private long meeting_start;
        private long meeting_end;
        private long update_time;
        private String meeting_subject;
        /**
         * Int codes taken as they come; no constants or range checks exist here, so any integer is
         * accepted.
         */
        private int payment_status;
        private long create_time;
        private int status;
        /**
         * Nested room object, held by reference; null when not set.
         */
        private MeetingBean meeting_room;
        /**
         * An int rather than a boolean, so callers compare its value themselves.
         */
        private int cancelable;

        /**
         * Setters overwrite unconditionally; for example, setMeeting_end may store a value below
         * meeting_start without complaint.
         */
        public long getMeeting_start() {
            return meeting_start;
        }

        public void setMeeting_start(long meeting_start) {
            this.meeting_start = meeting_start;
        }

        public long getMeeting_end() {
            return meeting_end;
        }

        public void setMeeting_end(long meeting_end) {
            this.meeting_end = meeting_end;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public String getMeeting_subject() {
            return meeting_subject;
        }

        public void setMeeting_subject(String meeting_subject) {
            this.meeting_subject = meeting_subject;
        }


        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(int payment_status) {
            this.payment_status = payment_status;
        }


        public MeetingBean getMeeting_room() {
            return meeting_room;
        }

        public void setMeeting_room(MeetingBean meeting_room) {
            this.meeting_room = meeting_room;
        }

        public long getBooking_time() {
            return booking_time;
        }

        public void setBooking_time(long booking_time) {
            this.booking_time = booking_time;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }


        public String getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public long getMeeting_date() {
            return meeting_date;
        }

        public void setMeeting_date(long meeting_date) {
            this.meeting_date = meeting_date;
        }


        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCancelable() {
            return cancelable;
        }

        public void setCancelable(int cancelable) {
            this.cancelable = cancelable;
        }

    }
}
