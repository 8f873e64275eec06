// Stand-in for the unbind-alias command result of the com.igexin push SDK (the push host can't be had
// here), action 10011.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {

    public UnBindAliasCmdMessage(String appid, String taskId, String pkgName, String clientId) {
        super(appid, taskId, pkgName, clientId, 10011);
    }
}
