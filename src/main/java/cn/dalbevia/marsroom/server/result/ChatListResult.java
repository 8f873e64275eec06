package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.ChatBean;

import java.util.List;

/**
 * Page of chats with one member. info.pageNumber is -1 when there are no older chats.
 */
public class ChatListResult extends BaseResult {

    private InfoBean info;
    private List<ChatBean> data;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<ChatBean> getData() {
        return data;
    }

    public void setData(List<ChatBean> data) {
        this.data = data;
    }

    /**
     * Paging state of a chat page.
     */
    public static class InfoBean {

        private int pageNumber;

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }
    }
}
