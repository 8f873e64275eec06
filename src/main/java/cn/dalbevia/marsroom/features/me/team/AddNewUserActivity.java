/*
 * Lets the user invite someone to a team by phone number. The team id arrives as an intent extra,
 * and the next button is enabled while the phone field holds text. The keyboard opens on the field
 * shortly after setup through a delayed handler message. Submitting calls the invite API behind a
 * loading dialog. It then either closes the screen with a success toast or stays open with a
 * failure or network toast.
 */
package cn.dalbevia.marsroom.features.me.team;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.commonutils.InputMethodUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

public class AddNewUserActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private long teamId;
    private EditText phoneInput;
    private TextView nextButton;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        phoneInput = (EditText) findViewById(R.id.add_new_user_phone_num);
        phoneInput.addTextChangedListener(this);
        nextButton = (TextView) findViewById(R.id.add_new_user_code_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.add_new_user_code_back).setOnClickListener(this);
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        // initHandler must run before mHandler is used on the next line.
        initHandler();
        // The keyboard request goes through the handler so it runs 300 ms after setup returns.
        mHandler.sendEmptyMessageDelayed(4386, 300L);
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        super.handleActivityMessage(msg);
        switch (msg.what) {
            case 4386:
                // Matches the message code sent from initView. The message arrives after initView
                // and initData have returned, so phoneInput is already set.
                InputMethodUtil.showKeyboard(phoneInput);
                break;
        }
    }

    @Override
    protected void initData() {
        // Falls back to -1 when the extra is missing, and the value is sent to the invite API
        // unchanged.
        teamId = getIntent().getLongExtra("team_id", -1L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_user_code_back:
                finish();
                break;
            case R.id.add_new_user_code_next:
                submitNewUser();
                break;
        }

    }

    private void submitNewUser() {
        DialogUtils.showDialog(loadingDialog);
        // The phone number is trimmed before sending, so surrounding spaces never reach the
        // server.
        ApiClient.inviteTeamMember(teamId, phoneInput.getText().toString().trim(), new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                // When checkRelogin reports true, the callback stops here, before any toast.
                if (checkRelogin(response)) {
                    return;
                }
                // Only code 0 counts as success. A null response or any other code falls through
                // to the failure toast below.
                if (response != null && response.getCode() == 0) {
                    TopToast.makeToastWithDuration(getString(R.string.home_me_add_new_user_success), 1).show();
                    finish();
                    return;
                }
                TopToast.makeToast(getString(R.string.home_me_add_new_user_fail)).show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check uses the untrimmed text, so spaces alone enable the button even though the
        // trimmed value sent may be empty.
        if (s == null || TextUtils.isEmpty(s.toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
}
