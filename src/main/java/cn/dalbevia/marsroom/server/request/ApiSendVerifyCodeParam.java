/*
 * Holds one phone number string, stored unchanged by the constructor.
 */
package cn.dalbevia.marsroom.server.request;

public class ApiSendVerifyCodeParam {

    private String phoneNum;

    public ApiSendVerifyCodeParam(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
