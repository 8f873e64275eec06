// Stand-in for the pass-through message of the com.igexin push SDK (the push host can't be had
// here): a payload the app handles itself.
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTBaseMessage {

    private final byte[] payload;

    public GTTransmitMessage(String appid, String taskId, String messageId, String pkgName, String clientId, byte[] payload) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
