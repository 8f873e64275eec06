/*
 * Combines an api code with the app version, OS version, user id and token read from EnvConfig and
 * AccountManager at construction. It is a snapshot, so later account changes need a new instance.
 */
package cn.dalbevia.marsroom.server.request;

import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.config.EnvConfig;

public class SysParam {
    private int apiCode;
    private String appVersion;
    private String osVersion;
    private long memberId;
    private String token;

    public SysParam(int apiCode) {
        this.apiCode = apiCode;
        this.appVersion = EnvConfig.INSTANCE.getAppVersion();
        this.osVersion = EnvConfig.INSTANCE.getOsVersion();
        this.memberId = AccountManager.INSTANCE.getUserId();
        this.token = AccountManager.INSTANCE.getUserToken();
    }

}
