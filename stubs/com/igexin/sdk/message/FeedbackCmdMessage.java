// Stand-in for the feedback command result of the com.igexin push SDK (the push host can't be had
// here), action 10006.
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {

    private final String actionId;
    private final String result;
    private final long timeStamp;

    public FeedbackCmdMessage(String appid, String taskId, String pkgName, String clientId,
                              String actionId, String result, long timeStamp) {
        super(appid, taskId, pkgName, clientId, 10006);
        this.actionId = actionId;
        this.result = result;
        this.timeStamp = timeStamp;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
