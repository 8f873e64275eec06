/*
 * Response model for a paged list: page info plus a list of DataBean entries. Each entry carries
 * string business keys, a sending member, a notice body, a time and an unread value. Accessors
 * store and return values directly with no checks.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class MessageListResult extends BaseResult {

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
     * One list entry; fields left unset keep their Java defaults, 0 or null.
     */
    public static class DataBean {

        /**
         * biz_key and biz_type are kept as free strings; nothing here restricts their values.
         */
        private String biz_key;
        private String biz_type;
        /**
         * Nested MemberBean, held by reference and null when not set.
         */
        private MemberBean from_member;
        private long id;
        private String notice_body;
        private long notice_time;
        /**
         * An int rather than a boolean; callers interpret its value.
         */
        private int unread;

        public String getBiz_key() {
            return biz_key;
        }

        public void setBiz_key(String biz_key) {
            this.biz_key = biz_key;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public String getBiz_type() {
            return biz_type;
        }

        public void setBiz_type(String biz_type) {
            this.biz_type = biz_type;
        }

        public long getNotice_time() {
            return notice_time;
        }

        public void setNotice_time(long notice_time) {
            this.notice_time = notice_time;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }


        public String getNotice_body() {
            return notice_body;
        }

        public void setNotice_body(String notice_body) {
            this.notice_body = notice_body;
        }

        /**
         * Returns the stored reference itself, so changes made through it show in this entry.
         */
        public MemberBean getFrom_member() {
            return from_member;
        }

        public void setFrom_member(MemberBean from_member) {
            this.from_member = from_member;
        }
    }
}
