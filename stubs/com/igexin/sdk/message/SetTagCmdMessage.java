// Stand-in for the set-tag command result of the com.igexin push SDK (the push host can't be had
// here), action 10009.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {

    public SetTagCmdMessage(String appid, String taskId, String pkgName, String clientId) {
        super(appid, taskId, pkgName, clientId, 10009);
    }
}
