/*
 * A list row that inflates the billing layout into itself and fills its title, time and amount
 * text from one BillingBean. It can be bound again each time the row is reused.
 */
package cn.dalbevia.marsroom.features.me.wallet.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.BillingBean;

public class BillingItem
        extends FrameLayout
{
    private TextView  titleView;
    private TextView  timeView;
    private TextView  quotaView;
    private BillingBean billing;

    public BillingItem(@NonNull Context context)
    {
        this(context, null);
    }

    public BillingItem(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BillingItem(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        // Passing this as the root attaches the inflated views to this FrameLayout, so the lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_billing_list, this);
        titleView = findViewById(R.id.billing_item_title);
        timeView = findViewById(R.id.billing_item_time);
        quotaView = findViewById(R.id.billing_item_quota);
    }

    public void bindBilling(BillingBean bean)
    {
        this.billing = bean;
        // A null bean leaves the previous texts in place, because the views are not cleared.
        if (billing != null)
        {
            String title = bean.getBiz_type();
            String time = DateUtil.formatTimestamp(bean.getUpdate_time(),
                    "yyyy-MM-dd h:mmaa");
            // The leading empty string makes both values join as text, whatever their types. For
            // example, a direction of + and an amount of 20 show as +20.
            String quota = "" + bean.getDirection() + bean.getAmount();

            timeView.setText(time);
            titleView.setText(title);
            quotaView.setText(quota);
        }

    }

}
