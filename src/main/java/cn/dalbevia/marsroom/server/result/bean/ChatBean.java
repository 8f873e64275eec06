package cn.dalbevia.marsroom.server.result.bean;

/**
 * One chat message: text or image URL, the sender and the send time in epoch milliseconds.
 * Chats sort oldest first, by send time and then by id.
 */
public class ChatBean implements Comparable<ChatBean> {

    private long id;
    private MemberBean sender;
    private String chatText;
    private String chatImage;
    private long create_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MemberBean getSender() {
        return sender;
    }

    public void setSender(MemberBean sender) {
        this.sender = sender;
    }

    public String getChatText() {
        return chatText;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public String getChatImage() {
        return chatImage;
    }

    public void setChatImage(String chatImage) {
        this.chatImage = chatImage;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public int compareTo(ChatBean other) {
        int byTime = Long.compare(create_time, other.create_time);
        return byTime != 0 ? byTime : Long.compare(id, other.id);
    }
}
