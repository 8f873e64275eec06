/*
 * Holds one team id, set once through the constructor.
 */
package cn.dalbevia.marsroom.server.request;

public class APIGetTeamDeatilParam {
    private long teamId;

    public APIGetTeamDeatilParam(long teamId) {
        this.teamId = teamId;
    }
}
