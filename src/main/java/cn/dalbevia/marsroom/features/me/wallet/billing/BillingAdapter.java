/*
 * Shows a list of billing records, with one BillingItem row per BillingBean, each row held in a
 * BillingViewHolder. setBills replaces the whole list and redraws every row, while appendBills
 * adds records to the end and signals only the inserted range. appendBills needs a list already
 * set by setBills.
 */
package cn.dalbevia.marsroom.features.me.wallet.billing;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.me.wallet.item.BillingItem;
import cn.dalbevia.marsroom.server.result.bean.BillingBean;

import java.util.List;

public class BillingAdapter
        extends RecyclerView.Adapter
{
    /**
     * Held by reference from setBills, so appendBills grows the caller's own list. Null until
     * setBills runs, which getItemCount reports as zero rows.
     */
    private List<BillingBean> beans;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
            int position)
    {
        bindBillingViewHolder((BillingViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType)
    {
        return createBillingViewHolder(parent, viewType);
    }

    @NonNull
    public BillingViewHolder createBillingViewHolder(@NonNull ViewGroup parent,
            int viewType)
    {
        BillingItem billingItem = new BillingItem(parent.getContext());
        return new BillingViewHolder(billingItem);
    }

    public void bindBillingViewHolder(@NonNull BillingViewHolder holder,
            int position)
    {
        // A position outside the list binds nothing, so the row keeps whatever it showed before.
        if (position >= 0 && position < beans.size())
        {
            BillingBean bean = beans.get(position);
            holder.item.bindBilling(bean);
        }
    }

    @Override
    public int getItemCount()
    {
        return beans == null ? 0 : beans.size();
    }

    public void setBills(List<BillingBean> data)
    {
        beans = data;
        notifyDataSetChanged();
    }

    public void appendBills(List<BillingBean> data)
    {
        // The old size is where the new rows begin: 10 existing records plus 5 appended signals
        // rows 10 to 14 as inserted.
        int positionStart = beans.size();
        int itemCount = data.size();
        beans.addAll(data);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public static class BillingViewHolder
            extends RecyclerView.ViewHolder
    {
        /**
         * Kept as a typed BillingItem so binding can call bindBilling without casting itemView.
         */
        public BillingItem item;

        public BillingViewHolder(BillingItem itemView)
        {
            super(itemView);
            item = itemView;
        }
    }

}
