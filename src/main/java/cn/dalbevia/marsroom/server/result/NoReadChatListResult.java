/*
 * Carries the recent conversations, one DataBean for each other member. Each pairs that member
 * with the latest ChatBean and the number of messages still unread. Fields start null or 0 until
 * set.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.ChatBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

/**
 * Recent conversations: the other member, the last chat and the unread count of each.
 */
public class NoReadChatListResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One conversation.
     */
    public static class DataBean {

        private MemberBean chatMember;
        /**
         * Holds only the single latest message. It is null when the response omits it.
         */
        private ChatBean lastChat;
        /**
         * Reads 0 both when every message has been read and when the count is absent, since an int
         * field defaults to 0.
         */
        private int unreadCount;

        public MemberBean getChatMember() {
            return chatMember;
        }

        public void setChatMember(MemberBean chatMember) {
            this.chatMember = chatMember;
        }

        public ChatBean getLastChat() {
            return lastChat;
        }

        public void setLastChat(ChatBean lastChat) {
            this.lastChat = lastChat;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
