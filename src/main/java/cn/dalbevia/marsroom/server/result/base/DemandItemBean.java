/*
 * Describes one post as the server lists it. It is the base of DemandNewsDetail.DataBean, so a
 * field added here also appears in the detail response. The author is given twice, as member_id
 * and as the nested member object, and nothing here keeps the two in step. Counters and flags are
 * plain ints that read 0 when unset.
 */
package cn.dalbevia.marsroom.server.result.base;

import cn.dalbevia.marsroom.server.result.bean.MediaListBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

/**
 * One post (demand or news) as listed: author, text, images, counts and the user's like.
 * demandStatus 0 means the demand is open; favorited is 1 when the user liked the post.
 */
public class DemandItemBean {

    private long id;
    private long member_id;
    private long post_time;
    private MemberBean member;
    private String post_text;
    /**
     * Null when the key is absent, so check it before iterating over the images.
     */
    private List<MediaListBean> media_list;
    /**
     * A missing value also reads as open, because an int field defaults to 0.
     */
    private int demandStatus;
    /**
     * Counts are stored as sent. Changing the like state locally updates neither fav_count nor
     * favorited; each must be set on its own.
     */
    private int fav_count;
    private int comment_count;
    /**
     * Any value other than 1, including the default 0, reads as not liked.
     */
    private int favorited;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public long getPost_time() {
        return post_time;
    }

    public void setPost_time(long post_time) {
        this.post_time = post_time;
    }

    public MemberBean getMember() {
        return member;
    }

    public void setMember(MemberBean member) {
        this.member = member;
    }

    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public List<MediaListBean> getMedia_list() {
        return media_list;
    }

    public void setMedia_list(List<MediaListBean> media_list) {
        this.media_list = media_list;
    }

    public int getDemandStatus() {
        return demandStatus;
    }

    public void setDemandStatus(int demandStatus) {
        this.demandStatus = demandStatus;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }
}
