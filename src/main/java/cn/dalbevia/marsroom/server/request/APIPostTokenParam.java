/*
 * Holds one push token string, stored as given by the constructor.
 */
package cn.dalbevia.marsroom.server.request;

public class APIPostTokenParam {

    private String pushToken;

    public APIPostTokenParam(String pushToken) {
        this.pushToken = pushToken;
    }
}
