/*
 * Describes one team: its name, tags, avatar and introduction, its manager as a nested member and
 * its members as a list. MemberBean also points back to a team, so a team and its members can nest
 * inside each other in a response.
 */
package cn.dalbevia.marsroom.server.result.bean;

import java.util.List;

/**
 * One team: its name, comma-separated tags, avatar, introduction, manager and members.
 */
public class TeamBean {

    private long id;
    private String team_name;
    /**
     * A single string of comma-separated tags; splitting it is left to the reader.
     */
    private String team_tag;
    private String avatar;
    private String introduction;
    /**
     * A separate field from members; nothing here requires the manager to appear in that list as
     * well.
     */
    private MemberBean manager;
    private List<MemberBean> members;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_tag() {
        return team_tag;
    }

    public void setTeam_tag(String team_tag) {
        this.team_tag = team_tag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public MemberBean getManager() {
        return manager;
    }

    public void setManager(MemberBean manager) {
        this.manager = manager;
    }

    public List<MemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }
}
