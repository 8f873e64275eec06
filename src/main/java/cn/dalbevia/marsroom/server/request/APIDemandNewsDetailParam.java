/*
 * Pairs a post id with an int type code, both fixed at construction.
 */
package cn.dalbevia.marsroom.server.request;

public class APIDemandNewsDetailParam {
    private long postId;
    private int type;

    public APIDemandNewsDetailParam(long postId, int type) {
        this.postId = postId;
        this.type = type;
    }
}
