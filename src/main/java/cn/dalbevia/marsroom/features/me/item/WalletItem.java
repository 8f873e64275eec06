/*
 * One selectable amount option in the wallet: setItemValue stores an amount and writes it into two
 * labels through two unit format strings, and setContentSelected switches both labels between
 * white and grey text along with the view's selected state.
 */
package cn.dalbevia.marsroom.features.me.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;

/**
 * 钱包中的金额选项
 */

public class WalletItem extends RelativeLayout{

    private TextView rmbView;

    private TextView hxbView;

    private int amount;

    public WalletItem(Context context) {
        super(context);
        initView(context);
    }

    public WalletItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_wallet, this);
        rmbView = (TextView) findViewById(R.id.wallet_item_rmb);
        hxbView = (TextView) findViewById(R.id.wallet_item_hxb);
    }

    public void setItemValue(int amount) {
        this.amount = amount;
        // The same number fills both labels; it is passed to the format as a string.
        rmbView.setText(String.format(getContext().getString(R.string.me_wallet_rmb_unit), amount + ""));
        hxbView.setText(String.format(getContext().getString(R.string.me_wallet_hxb_unit), amount + ""));
    }

    public void setContentSelected(boolean selected) {
        rmbView.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
        hxbView.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
        // setSelected also updates the selected state that state-list drawables on this view or
        // its children can respond to.
        this.setSelected(selected);
    }

    public int getAmount() {
        return amount;
    }
}
