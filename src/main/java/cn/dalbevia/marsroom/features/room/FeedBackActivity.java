/*
 * Collects a feedback text and a chosen community, then sends both to the server. The community is
 * picked in CommunitySelectorActivity, which is started for a result; onActivityResult stores the
 * returned id in communityId and shows the returned name. Before sending, the code checks that a
 * community has been picked and the text is not empty. A loading dialog covers the request, and
 * the screen closes after a successful reply.
 */
package cn.dalbevia.marsroom.features.room;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.common.CommunitySelectorActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

/**
 * 反馈页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    // 反馈编辑框
    private EditText feedbackEdit;
    // 区域选择
    private TextView areaText;
    // 所选小区ID
    private long communityId = -1L;
    // 加载框
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);

        initView();

        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.feedback_back).setOnClickListener(this);
        findViewById(R.id.feedback_complete).setOnClickListener(this);
        findViewById(R.id.feedback_back_select_area).setOnClickListener(this);

        areaText = findViewById(R.id.feedback_back_select_text);
        feedbackEdit = findViewById(R.id.feedback_edit);
    }

    @Override
    protected void initData() {
        // Built once here, then shown and dismissed around each submit request.
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back: {
                finish();
                break;
            }
            case R.id.feedback_back_select_area: {
                // 选择小区
                selectCommunity();
                break;
            }
            case R.id.feedback_complete: {
                submitFeedback();
                break;
            }
        }
    }

    // 完成
    private void submitFeedback() {
        // 小区未选择
        if (communityId == -1L) {
            // -1 means no community has been picked; onActivityResult replaces it only with a
            // returned id other than -1.
            TopToast.makeToast(getString(R.string.operation_feed_back_community_error)).show();
            return;
        }

        // 反馈内容
        String feedbackContent = feedbackEdit.getText().toString();
        // Text made only of spaces passes this check, since TextUtils.isEmpty rejects only null or
        // zero length.
        if (TextUtils.isEmpty(feedbackContent)) {
            TopToast.makeToast(getString(R.string.operation_feed_back_feedback_error)).show();
            return;
        }

        // 操作中
        DialogUtils.showDialog(loadingDialog);
        // Both callbacks dismiss the dialog, so it does not stay up. An error shows no toast; the
        // dialog just closes.
        ApiClient.submitFeedback(communityId, feedbackContent,
                new JsonCallback<BaseResult>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);

                        DialogUtils.dismissDialog(loadingDialog);
                    }

                    @Override
                    public void onSuccess(BaseResult respData, int sequence) {
                        super.onSuccess(respData, sequence);

                        DialogUtils.dismissDialog(loadingDialog);

                        // On a relogin response the dialog is already closed and no toast is
                        // shown.
                        if (checkRelogin(respData)) {
                            return;
                        }

                        if (respData != null && respData.getCode() == 0) {
                            // The screen closes right after the thanks toast. A failure keeps the
                            // screen and the typed text, so the user can send again.
                            TopToast.makeToastWithDuration(getString(R.string.operation_feed_back_thanks), 1).show();
                            finish();
                        } else {
                            TopToast.makeToast(respData == null ? getString(R.string.network_error)
                                    : respData.getMsg()).show();
                        }
                    }
                });
    }

    // 选择小区
    private void selectCommunity() {
        Intent intent = new Intent(this, CommunitySelectorActivity.class);
        // Passes the current choice to the selector, or -1 when none has been made.
        intent.putExtra("community_id", communityId);
        // onActivityResult checks for this same request code, 4096, to recognise the result.
        startActivityForResult(intent, 4096);
        overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当前成功结果
        if (resultCode != RESULT_OK) {
            // A cancelled or failed selection leaves the previous community and label unchanged.
            return;
        }

        // 返回成功
        if (requestCode == 4096
                && data != null) {
            long communityId = data.getLongExtra("community_id", -1);
            // A missing id extra reads as -1 and is ignored, so the earlier choice stays.
            if (communityId != -1) {
                // 选择结果存在

                this.communityId = communityId;
                String communityName = data.getStringExtra("community_name");

                // 显示
                areaText.setText(communityName);
            }
        }
    }
}
