/*
 * Shows the visitor screen and sends clicks on its back and post buttons to onClick, where the
 * back button closes the screen. initData has an empty body.
 */
package cn.dalbevia.marsroom.features.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;

/**
 * 访客页面
 */
public class VisitorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor);

        initView();

        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.visitor_activity_back).setOnClickListener(this);
        findViewById(R.id.visitor_activity_post).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button's id has a case here; a click on any other view matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.visitor_activity_back: {
                finish();
                break;
            }
        }
    }
}
