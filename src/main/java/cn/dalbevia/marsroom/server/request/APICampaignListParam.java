/*
 * Holds a site id with page number and page size; nothing checks their range, so zero or negative
 * values pass through.
 */
package cn.dalbevia.marsroom.server.request;

public class APICampaignListParam {
    private long siteId;
    private int pageNumber;
    private int pageSize;

    public APICampaignListParam(long siteId, int pageNumber, int pageSize) {
        this.siteId = siteId;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
