/*
 * Holds an event id and an int delete value, both fixed at construction.
 */
package cn.dalbevia.marsroom.server.request;

public class APIAttendCampaignParam {
    private long eventId;
    private int delete;

    public APIAttendCampaignParam(long eventId, int delete) {
        this.eventId = eventId;
        this.delete = delete;
    }
}
