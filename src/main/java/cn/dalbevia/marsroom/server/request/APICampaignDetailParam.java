/*
 * Holds one event id, set at construction and never changed afterward.
 */
package cn.dalbevia.marsroom.server.request;

public class APICampaignDetailParam {
    private long eventId;

    public APICampaignDetailParam(long eventId) {
        this.eventId = eventId;
    }
}
