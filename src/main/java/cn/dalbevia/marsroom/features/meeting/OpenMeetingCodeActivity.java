/*
 * Takes a code typed by the user and sends it, with a meeting id and a door id, to the server to
 * request opening a door. Both ids come from the intent and default to 0 when missing. The text
 * watcher enables the next button only while the field is non-empty. A click on the button sends
 * the request behind a loading dialog. A code-0 reply shows a success toast and closes the screen,
 * while any other reply or a network error shows a toast and leaves the screen open for another
 * try.
 */
package cn.dalbevia.marsroom.features.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

public class OpenMeetingCodeActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener{
    private TextView nextButton;
    private EditText codeEdit;
    private Dialog loadingDialog;
    private long meetingId;
    private long doorId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_meeting_code);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.verify_meeting_code_next);
        nextButton.setOnClickListener(this);
        codeEdit = findViewById(R.id.verify_meeting_code_edit);
        codeEdit.addTextChangedListener(this);
        findViewById(R.id.verify_meeting_code_back).setOnClickListener(this);
        loadingDialog = DialogUtils.createLoadingDialog(this,false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        meetingId = intent.getLongExtra("meeting_id",0);
        doorId = intent.getLongExtra("door_id",0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rechecks the whole text after every edit; before the first edit, the button's state
        // comes from the layout.
        nextButton.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verify_meeting_code_back:
                finish();
                break;
            case R.id.verify_meeting_code_next:
                submitCode();
                break;
        }
    }

    private void submitCode() {
        DialogUtils.showDialog(loadingDialog);
        // The code is sent exactly as typed, with no trimming.
        String code = codeEdit.getText().toString();
        ApiClient.openMeetingByCode(meetingId, doorId, code, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                // Stops here when checkRelogin returns true, so neither the success path nor a
                // toast runs.
                if (checkRelogin(result)){return;}
                if (result != null && result.getCode() == 0) {
                    TopToast.makeToastWithDuration(getString(R.string.open_door_success),1).show();
                    finish();
                }else {
                    // Shows the server message, or a local error string when the reply is null.
                    TopToast.makeToast(result==null?getString(R.string.open_door_error):result.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Dismissed in both callbacks so the dialog never stays over the screen after the
                // request ends.
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }
}
