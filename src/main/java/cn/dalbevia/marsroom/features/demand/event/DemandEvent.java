/*
 * Plain value carriers for demand-post actions. Each nested class takes its data in the
 * constructor and exposes it only through getters, with no setters. The data is a post id with a
 * new status, a post id alone, a user id alone, a post id with a favourite flag, or an int type.
 */
package cn.dalbevia.marsroom.features.demand.event;

public class DemandEvent {

    /**
     * Carries only an int type and nothing else about the new item.
     */
    public static class addNewEvent {

        int type;

        public addNewEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class UpdateStatusEvent {
        long postId;
        int status;

        public UpdateStatusEvent(long postId, int status) {
            this.postId = postId;
            this.status = status;
        }

        public long getPostId() {
            return postId;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class DeleteEvent {
        long postId;

        public DeleteEvent(long postId) {
            this.postId = postId;
        }

        public long getPostId() {
            return postId;
        }
    }

    public static class DeleteEventByUserId {
        long userId;

        public DeleteEventByUserId(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }

    /**
     * The favourite state travels with the post id; its getter is named isFav() rather than
     * getIsFav().
     */
    public static class clickFavEvent {

        long postId;
        boolean isFav;

        public clickFavEvent(long postId, boolean isFav) {
            this.postId = postId;
            this.isFav = isFav;
        }

        public long getPostId() {
            return postId;
        }

        public boolean isFav() {
            return isFav;
        }
    }
}
