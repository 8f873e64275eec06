/*
 * Describes one event in a list: its title, avatar, three time points, the site where it is held
 * and whether the user has joined.
 */
package cn.dalbevia.marsroom.server.result.bean;

/**
 * One event in a list. Times are epoch milliseconds; applied is 1 when the user has joined.
 */
public class CampaginBean {

    private long id;
    private String title;
    private String avatar;
    private long start_time;
    private long end_time;
    /**
     * A separate deadline from end_time. Nothing here checks that it falls before start_time or
     * end_time.
     */
    private long join_end_time;
    /**
     * Any value other than 1, including the default 0, reads as not joined.
     */
    private int applied;
    /**
     * Null when the response gives no site for the event.
     */
    private SiteBean site;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public long getJoin_end_time() {
        return join_end_time;
    }

    public void setJoin_end_time(long join_end_time) {
        this.join_end_time = join_end_time;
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
}
