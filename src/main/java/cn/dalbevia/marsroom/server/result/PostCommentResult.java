package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.CommentBean;

/**
 * Response whose data is the CommentBean just posted.
 */
public class PostCommentResult extends BaseResult {

    private CommentBean data;

    public CommentBean getData() {
        return data;
    }

    public void setData(CommentBean data) {
        this.data = data;
    }

}
