/*
 * Lets the user join a team by typing a numeric invite code. The next button is enabled whenever
 * the code field holds text, and the keyboard is raised on the field through a delayed handler
 * message. Submitting parses the code to an int and calls the join API behind a loading dialog. On
 * success it opens the team's detail screen and closes this one, and every failure path dismisses
 * the dialog and shows a toast.
 */
package cn.dalbevia.marsroom.features.me.team;

import android.app.Dialog;
import android.content.Intent;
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
import cn.dalbevia.marsroom.server.result.TeamDetailResult;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

public class JoinTeamCodeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText codeInput;
    private TextView nextButton;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team_code);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        nextButton = (TextView) findViewById(R.id.join_team_code_next);
        nextButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.join_team_code_edit);
        codeInput.addTextChangedListener(this);
        findViewById(R.id.join_team_code_back).setOnClickListener(this);
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {
        // initData runs after initView in onCreate, so codeInput exists by the time this message
        // is handled 300 ms later.
        initHandler();
        mHandler.sendEmptyMessageDelayed(4386, 300L);
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        super.handleActivityMessage(msg);
        switch (msg.what) {
            case 4386:
                InputMethodUtil.showKeyboard(codeInput);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; whether the text is a valid number is decided at submit
        // time.
        nextButton.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_team_code_back:
                finish();
                break;
            case R.id.join_team_code_next:
                submitJoinCode();
                break;
        }
    }

    private void submitJoinCode() {
        // The dialog is shown before parsing, so the parse failure branch must dismiss it again.
        DialogUtils.showDialog(loadingDialog);
        String joinCode = codeInput.getText().toString();
        int inviteCode;
        try {
            // Rejects empty text, non-digits and values outside int range such as 2147483648.
            // Leading zeros are dropped, so 00123 is sent as 123.
            inviteCode = Integer.parseInt(joinCode);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.dismissDialog(loadingDialog);
            TopToast.makeToast(getString(R.string.me_join_team_code_error)).show();
            return;
        }
        ApiClient.joinTeamByInviteCode(inviteCode, new JsonCallback<TeamDetailResult>() {
            @Override
            public void onSuccess(TeamDetailResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                // Success needs both code 0 and a non-null team. Code 0 with null data still ends
                // in the toast below, which shows the server's message.
                boolean isSuccess = false;
                if (response != null && response.getCode() == 0) {
                    TeamBean team = response.getData();
                    if (team != null) {
                        isSuccess = true;
                        openTeamDetail(team.getId());
                    }
                }
                if (!isSuccess) {
                    // Shows the server's own message when a response exists, and the generic
                    // invite code error only when the response is null.
                    TopToast.makeToast(response != null ? response.getMsg() : getString(R.string.me_join_team_code_error)).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    private void openTeamDetail(long teamId) {
        Intent intent = new Intent(this, TeamDetailActivity.class);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
        // Finishing after starting the detail screen removes the code screen, so going back from
        // the team detail does not return to it.
        finish();
    }
}
