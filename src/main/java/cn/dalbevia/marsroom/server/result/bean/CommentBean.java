package cn.dalbevia.marsroom.server.result.bean;

import java.util.List;

/**
 * One comment on a post, with its author and its replies. Comments sort by id, so older first.
 * answerMemberName names the member a reply answers; it is set locally, not read as JSON.
 */
public class CommentBean implements Comparable<CommentBean> {

    private long id;
    private long member_id;
    private MemberBean member;
    private String comment_text;
    private List<CommentBean> sub_comments;
    private transient String answerMemberName;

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

    public MemberBean getMember() {
        return member;
    }

    public void setMember(MemberBean member) {
        this.member = member;
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public List<CommentBean> getSub_comments() {
        return sub_comments;
    }

    public void setSub_comments(List<CommentBean> sub_comments) {
        this.sub_comments = sub_comments;
    }

    public String getAnswerMemberName() {
        return answerMemberName;
    }

    public void setAnswerMemberName(String answerMemberName) {
        this.answerMemberName = answerMemberName;
    }

    @Override
    public int compareTo(CommentBean other) {
        return Long.compare(id, other.id);
    }
}
