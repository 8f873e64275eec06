/*
 * Holds one member id, set once through the constructor.
 */
package cn.dalbevia.marsroom.server.request;

public class APIGetUserInfoDetailParam {
    private long memberId;

    public APIGetUserInfoDetailParam(long memberId) {
        this.memberId = memberId;
    }
}
