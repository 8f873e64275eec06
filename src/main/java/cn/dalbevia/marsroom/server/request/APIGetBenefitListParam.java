/*
 * Holds a recommend type, then page number and page size, in the constructor's argument order; no
 * value is checked.
 */
package cn.dalbevia.marsroom.server.request;

public class APIGetBenefitListParam {
    private int recommendType;
    private int pageNumber;
    private int pageSize;

    public APIGetBenefitListParam(int recommendType, int pageNumber, int pageSize) {
        this.recommendType = recommendType;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
