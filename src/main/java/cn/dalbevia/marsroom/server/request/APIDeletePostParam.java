/*
 * Holds one post id, fixed at construction, with no accessors.
 */
package cn.dalbevia.marsroom.server.request;

public class APIDeletePostParam {
    private long postId;

    public APIDeletePostParam(long postId) {
        this.postId = postId;
    }
}
