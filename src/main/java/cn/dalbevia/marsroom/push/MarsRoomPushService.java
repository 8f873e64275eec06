/*
 * Empty subclass that runs the push SDK's PushService under the app's own class.
 */
package cn.dalbevia.marsroom.push;

import com.igexin.sdk.PushService;

public class MarsRoomPushService extends PushService {
}
