/*
 * Holds the event-detail response as plain getters and setters over BaseResult's code and message
 * plus one DataBean. Nothing here validates or converts values, so a null data object, site or
 * join list passes straight through to callers.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.SiteBean;

import java.util.List;

/**
 * Response whose data is one event with its site and the members who joined it.
 */
public class CampaignDetailResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One event. Times are epoch milliseconds; applied is 1 when the user has joined.
     */
    public static class DataBean {

        private String title;
        private String avatar;
        private String event_text;
        /**
         * Both times need a long, because epoch milliseconds, around 10^12, overflow an int's
         * maximum of about 2.1 billion.
         */
        private long start_time;
        private long end_time;
        /**
         * Stored as an int, so callers compare it with 1 rather than test a boolean.
         */
        private int applied;
        /**
         * Uses the shared SiteBean type, the same one CasstteBillingResult uses, so a change to
         * SiteBean affects both responses.
         */
        private SiteBean site;
        /**
         * With no fields in JoinListBean, only this list's size carries information, and the list
         * stays null unless it is set.
         */
        private List<JoinListBean> join_list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getEvent_text() {
            return event_text;
        }

        public void setEvent_text(String event_text) {
            this.event_text = event_text;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public int getApplied() {
            return applied;
        }

        public void setApplied(int applied) {
            this.applied = applied;
        }

        public SiteBean getSite() {
            return site;
        }

        public void setSite(SiteBean site) {
            this.site = site;
        }

        public List<JoinListBean> getJoin_list() {
            return join_list;
        }

        public void setJoin_list(List<JoinListBean> join_list) {
            this.join_list = join_list;
        }

        /**
         * One member who joined; only the number of entries is shown.
         */
        public static class JoinListBean {
        }
    }
}
