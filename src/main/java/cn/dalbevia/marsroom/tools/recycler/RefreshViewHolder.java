package cn.dalbevia.marsroom.tools.recycler;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

/**
 * BGARefreshLayout的刷新头和加载更多尾，使用BGA自带的普通样式（箭头、转圈和状态文字）
 */
public class RefreshViewHolder extends BGANormalRefreshViewHolder {

    /**
     * @param isLoadingMoreEnabled false leaves the layout without a load-more footer
     */
    public RefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}
