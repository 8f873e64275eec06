/*
 * Extends BaseResult with a single TeamBean as data, read and set unchanged.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.TeamBean;

public class TeamDetailResult extends BaseResult {

    private TeamBean data;

    public TeamBean getData() {
        return data;
    }

    public void setData(TeamBean data) {
        this.data = data;
    }

}
