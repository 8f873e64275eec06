/*
 * Extends BaseResult with a single ChatBean as data, read and set unchanged.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.ChatBean;

public class PostChatResult extends BaseResult {

    private ChatBean data;

    public ChatBean getData() {
        return data;
    }

    public void setData(ChatBean data) {
        this.data = data;
    }

}
