/*
 * Feeds a RecyclerView with benefit entries, giving each entry its own BenefitHorizontalItem view.
 * onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindHolder, so
 * the same creation and binding can also be called directly. The list and the click listener are
 * kept in fields. setBeans replaces the list and redraws every row. appendBeans grows the held
 * list in place and reports only the new range, so setBeans must have been called with a non-null,
 * modifiable list first.
 */
package cn.dalbevia.marsroom.features.room.benefit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.room.benefit.item.BenefitHorizontalItem;
import cn.dalbevia.marsroom.features.room.benefit.item.OnBenefitClickListener;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;

import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder> {

    private OnBenefitClickListener listener;
    /**
     * Held by reference rather than copied, so appendBeans also adds to the caller's list object.
     */
    private List<BenefitBean> beans;

    @NonNull
    @Override
    public BenefitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitViewHolder benefitViewHolder, int position) {
        bindHolder(benefitViewHolder, position);
    }

    @NonNull
    public BenefitViewHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BenefitViewHolder(new BenefitHorizontalItem(viewGroup.getContext()));
    }

    public void bindHolder(@NonNull BenefitViewHolder benefitViewHolder, int position) {
        if (position < 0 || position > getItemCount()) {
            return;
        }
        BenefitBean bean = beans.get(position);
        // Passing -1 makes the item hide its index badge, because the item shows only positive
        // indexes.
        benefitViewHolder.horizontalItem.bind(-1,bean,listener);
    }

    @Override
    public int getItemCount() {
        // Before setBeans is called the list is null, and the adapter then reports zero rows.
        return beans == null ? 0 : beans.size();
    }

    public void setItemClickListener(OnBenefitClickListener listener) {
        this.listener = listener;
    }

    public void setBeans(List<BenefitBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void appendBeans(List<BenefitBean> beans) {
        // For example, with 10 beans held and 5 appended, this reports notifyItemRangeInserted(10,
        // 5), so only the five new rows are bound.
        int start = this.beans.size();
        int count = beans.size();
        this.beans.addAll(beans);
        notifyItemRangeInserted(start, count);
    }

    public static class BenefitViewHolder extends RecyclerView.ViewHolder {

        BenefitHorizontalItem horizontalItem;

        public BenefitViewHolder(BenefitHorizontalItem horizontalItem) {
            super(horizontalItem);
            this.horizontalItem = horizontalItem;
        }
    }

}
