/*
 * Holds the detail response for one post. Its data extends DemandItemBean, so it carries every
 * listed post field plus the members who liked it and the top-level comments. Replies to a comment
 * sit in that CommentBean's sub_comments. Callers go through getData and then read the inherited
 * fields or the two lists.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.CommentBean;

import java.util.List;

/**
 * Response whose data is one post together with its likes and comments.
 */
public class DemandNewsDetail extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The post, plus the members who liked it and the top-level comments.
     */
    public static class DataBean extends DemandItemBean {

        /**
         * The list is kept as received. The fav_count on the post is a separate field and is never
         * computed from this list's size, so the two can differ.
         */
        private List<FavListBean> fav_list;
        /**
         * Holds only top-level comments, with replies nested one step down. Null when the key is
         * absent, so check before iterating.
         */
        private List<CommentBean> comment_list;

        public List<FavListBean> getFav_list() {
            return fav_list;
        }

        public void setFav_list(List<FavListBean> fav_list) {
            this.fav_list = fav_list;
        }

        public List<CommentBean> getComment_list() {
            return comment_list;
        }

        public void setComment_list(List<CommentBean> comment_list) {
            this.comment_list = comment_list;
        }

        /**
         * One member who liked the post.
         */
        public static class FavListBean {

            /**
             * The liker's member id. It reads 0 when unset, because a long field defaults to 0.
             */
            private long id;
            private String avatar;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
