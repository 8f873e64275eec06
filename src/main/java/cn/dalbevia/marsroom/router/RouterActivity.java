/*
 * Activity that sets its layout on creation and then calls initData, which looks up the
 * "router_bundle" extra of its launch intent, the key MarsRoomPushReceiver attaches to
 * notification intents.
 */
package cn.dalbevia.marsroom.router;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;

/**
 * 路由中间页面
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router);
        initData();
    }

    @Override
    protected void initData() {
        getIntent().getBundleExtra("router_bundle");
    }

    @Override
    protected void initView() {

    }
}
