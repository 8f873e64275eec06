/*
 * Describes one benefit offer read from JSON with Gson. Only codeX names its JSON key explicitly;
 * every other field is matched by its own name, so renaming one changes what gets read.
 */
package cn.dalbevia.marsroom.server.result.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One benefit offer. codeX holds the JSON field code. member_limit is 1 for new users, 2 for old
 * users, else everyone; location_limit is 0 for everywhere.
 */
public class BenefitBean {

    private long id;
    private String title;
    private String subtitle;
    private String thumb;
    private String description;
    /**
     * Keeps the JSON key code while the Java field is named codeX. Without this annotation, codeX
     * would stay null after parsing.
     */
    @SerializedName("code")
    private String codeX;
    /**
     * A missing member_limit reads as 0, and 0 is neither 1 nor 2, so the offer is treated as open
     * to everyone.
     */
    private int member_limit;
    /**
     * A missing value reads 0, which means the offer applies everywhere.
     */
    private int location_limit;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCodeX() {
        return codeX;
    }

    public void setCodeX(String codeX) {
        this.codeX = codeX;
    }

    public int getMember_limit() {
        return member_limit;
    }

    public void setMember_limit(int member_limit) {
        this.member_limit = member_limit;
    }

    public int getLocation_limit() {
        return location_limit;
    }

    public void setLocation_limit(int location_limit) {
        this.location_limit = location_limit;
    }
}
