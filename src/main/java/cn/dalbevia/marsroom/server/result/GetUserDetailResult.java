/*
 * Response model whose data is a DataBean that holds member fields inherited from MemberBean.
 * DataBean also declares counts, a site and a team of its own. Getters and setters hand back and
 * store references directly, with no copying.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;

public class GetUserDetailResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Overrides MemberBean's team and count accessors with private fields declared here. Code that
     * holds this object as a MemberBean therefore reads and writes these values through those
     * overridden methods.
     */
    public static class DataBean extends MemberBean {

        private int demand_count;
        private int follower_count;
        private int following_count;
        private int post_count;
        private SiteBean site;
        private TeamBean team;


        /**
         * The site accessors are declared here; site stays null until setSite is called.
         */
        public SiteBean getSite() {
            return site;
        }

        public void setSite(SiteBean site) {
            this.site = site;
        }

        @Override
        public TeamBean getTeam() {
            return team;
        }

        @Override
        public void setTeam(TeamBean team) {
            this.team = team;
        }

        @Override
        public int getFollowing_count() {
            return following_count;
        }

        @Override
        public void setFollowing_count(int following_count) {
            this.following_count = following_count;
        }

        @Override
        public int getFollower_count() {
            return follower_count;
        }

        @Override
        public void setFollower_count(int follower_count) {
            this.follower_count = follower_count;
        }

        @Override
        public int getPost_count() {
            return post_count;
        }

        @Override
        public void setPost_count(int post_count) {
            this.post_count = post_count;
        }

        @Override
        public int getDemand_count() {
            return demand_count;
        }

        @Override
        public void setDemand_count(int demand_count) {
            this.demand_count = demand_count;
        }
    }
}
