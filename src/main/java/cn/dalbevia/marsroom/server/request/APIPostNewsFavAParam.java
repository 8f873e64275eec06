/*
 * Pairs a post id with an int delete value, both fixed at construction.
 */
package cn.dalbevia.marsroom.server.request;

public class APIPostNewsFavAParam {
    private long postId;
    private int delete;

    public APIPostNewsFavAParam(long postId, int delete) {
        this.postId = postId;
        this.delete = delete;
    }
}
