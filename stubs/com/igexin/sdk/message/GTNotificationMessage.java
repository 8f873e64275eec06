// Stand-in for the notification message of the com.igexin push SDK (the push host can't be had
// here): a notification the host shows.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTBaseMessage {

    private final String title;
    private final String content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
                                 String title, String content) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
