/*
 * Shows the bill detail layout; initView and initData have empty bodies, and onCreate calls
 * neither of them.
 */
package cn.dalbevia.marsroom.features.me.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;

/**
 * desc   : 账单详情
 */

public class BillDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
