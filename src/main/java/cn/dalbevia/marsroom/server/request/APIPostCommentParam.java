/*
 * Holds a post id, a comment id and the comment text; content is stored as given, null included.
 */
package cn.dalbevia.marsroom.server.request;

public class APIPostCommentParam {
    private long postId;
    private long commentId;
    private String content;

    public APIPostCommentParam(long postId, long commentId, String content) {
        this.postId = postId;
        this.commentId = commentId;
        this.content = content;
    }
}
