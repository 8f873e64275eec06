/*
 * Holds one member's profile, counters and relations. For the logged-in user, the same object also
 * carries the session token and point balance. It links to a team both by team_id and by the
 * nested team, and TeamBean in turn nests MemberBean for its manager and members. Flags and
 * counters are ints that read 0 when unset, so an absent gender reads as secret.
 */
package cn.dalbevia.marsroom.server.result.bean;

/**
 * One member as the server sends it; the logged-in user is kept in this shape too.
 * gender is 0 secret, 1 male, else female; followed and blacked are 1 when set.
 * checked marks a member picked in a list and is neither read nor written as JSON.
 */
public class MemberBean {

    private long id;
    /**
     * Holds the session token when the server sends one. Unlike the transient checked, it is part
     * of any JSON written from this bean.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String mobile;
    private String introduction;
    private String member_tag;
    /**
     * Only 0 and 1 have their own meaning, so a negative or unknown value falls into the female
     * case.
     */
    private int gender;
    private int following_count;
    private int follower_count;
    private int demand_count;
    private int post_count;
    /**
     * followed and blacked are separate flags, and nothing here stops both from being 1 at once.
     */
    private int followed;
    private int blacked;
    /**
     * team_id and team are filled independently; setting one never updates the other.
     */
    private long team_id;
    private TeamBean team;
    /**
     * Stored as a double, so the balance can hold fractions, unlike the int prices point on
     * MeetingBean and go_point on SiteBean.
     */
    private double point_balance;
    /**
     * Being transient, this flag is false on every freshly parsed member.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * The member's tags joined by commas.
     */
    public String getMember_tag() {
        // The string is returned as stored, so splitting on commas is left to the caller; null
        // means no tags were sent.
        return member_tag;
    }

    public void setMember_tag(String member_tag) {
        this.member_tag = member_tag;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public void setFollowing_count(int following_count) {
        this.following_count = following_count;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public int getDemand_count() {
        return demand_count;
    }

    public void setDemand_count(int demand_count) {
        this.demand_count = demand_count;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getBlacked() {
        return blacked;
    }

    public void setBlacked(int blacked) {
        this.blacked = blacked;
    }

    public long getTeam_id() {
        return team_id;
    }

    public void setTeam_id(long team_id) {
        this.team_id = team_id;
    }

    public TeamBean getTeam() {
        return team;
    }

    public void setTeam(TeamBean team) {
        this.team = team;
    }

    public double getPoint_balance() {
        return point_balance;
    }

    public void setPoint_balance(double point_balance) {
        this.point_balance = point_balance;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
