// Stand-in for the command result of the com.igexin push SDK (the push host can't be had here):
// the outcome of a command, told apart by its action code.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTBaseMessage {

    private final int action;

    public GTCmdMessage(String appid, String taskId, String pkgName, String clientId, int action) {
        super(appid, taskId, null, pkgName, clientId);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
