// Stand-in for the bind-alias command result of the com.igexin push SDK (the push host can't be had
// here), action 10010.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {

    public BindAliasCmdMessage(String appid, String taskId, String pkgName, String clientId) {
        super(appid, taskId, pkgName, clientId, 10010);
    }
}
