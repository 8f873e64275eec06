/*
 * Holds one benefit id, set once through the constructor.
 */
package cn.dalbevia.marsroom.server.request;

public class APIGetBenefitDetail {
    private long benefitId;

    public APIGetBenefitDetail(long benefitId) {
        this.benefitId = benefitId;
    }
}
