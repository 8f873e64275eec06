/*
 * Groups EventBus event types; RefreshEvent signals a refresh of the user's own profile info.
 */
package cn.dalbevia.marsroom.features.me.personinfo.event;

public class RefreshEvents {

    /**
     * 刷新自己的个人信息
     */
    public static class RefreshEvent {

    }
}
