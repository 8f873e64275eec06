/*
 * Holds a member list inside MemberListHolder, read back by getMembers, and defines EmptyHolder, a
 * type with no fields or methods.
 */
package cn.dalbevia.marsroom.features.meeting.model;

import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

public class MemberHolders {
    public static class MemberListHolder {
        List<MemberBean> members;

        public MemberListHolder(List<MemberBean> members) {
            this.members = members;
        }

        public List<MemberBean> getMembers() {
            return members;
        }
    }

    public static class EmptyHolder {

    }
}
