/*
 * Reuses WebViewActivity's page and adds a feedback button to its toolbar that opens
 * FeedBackActivity. The button is set up after the parent's initView, so the lookup finds the
 * views the parent has already set up.
 */
package cn.dalbevia.marsroom.features.room;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.common.web.WebViewActivity;

/**
 * 带反馈入口的网页页面
 */
public class OperationActivity extends WebViewActivity {

    private TextView feedbackButton;
    @Override
    protected void initView() {
        super.initView();
        feedbackButton = findViewById(R.id.toolbar_extra_button);

        feedbackButton.setText(getString(R.string.operation_feed_back));
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });
        // The button is shown only once its label and click handler are in place.
        feedbackButton.setVisibility(View.VISIBLE);
    }

    private void openFeedback() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }
}
