package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.TagBean;

import java.util.List;

/**
 * Response holding a list of tags, with no page info.
 */
public class TagListResult extends BaseResult {

    private List<TagBean> data;

    public List<TagBean> getData() {
        return data;
    }

    public void setData(List<TagBean> data) {
        this.data = data;
    }

}
