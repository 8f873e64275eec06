/*
 * Changes the account password from three fields: old, new and confirmation. A single TextWatcher
 * shows the save button only while all three hold non-blank text. Saving first checks that new and
 * confirm match, then sends old and new to the server under a loading dialog. The reply decides
 * whether the screen closes or the user is told what went wrong.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

/**
 * modify password.
 */
public class ModifyPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Hidden until afterTextChanged sees all three fields filled, so submit cannot run while a
     * field is empty.
     */
    private TextView saveButton;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        initData();
    }

    @Override
    protected void initView() {

        findViewById(R.id.modify_password_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.modify_password_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.GONE);

        oldPasswordEdit = (EditText) findViewById(R.id.modify_password_old_edit);
        newPasswordEdit = (EditText) findViewById(R.id.modify_password_new_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.modify_password_match_edit);

        // One watcher serves all three fields, so an edit in any of them re-checks the whole form.
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Values are trimmed, so a field holding only spaces counts as empty and keeps the save
        // button hidden.
        String oldPassword = oldPasswordEdit.getText() == null ? null : oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText() == null ? null : newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText() == null ? null : confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        Editable oldSource = oldPasswordEdit.getText();
        String oldPassword = oldSource == null ? null : oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText() == null ? null : newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText() == null ? null : confirmPasswordEdit.getText().toString().trim();
        // Comparison is on trimmed text, so " abc" and "abc" match; the confirmation is only
        // checked here and is not sent.
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            TopToast.makeToast(getString(R.string.me_person_detail_modify_password_dont_match)).show();
            return;
        }
        // The dialog is closed at the start of both callbacks, before any result handling.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.changePassword(oldPassword, newPassword, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                // When checkRelogin reports a re-login case, this method shows nothing more.
                if (checkRelogin(response)) {
                    return;
                }
                boolean isSuccess = false;
                if (response != null) {
                    // Code 0 means the password changed: a long toast, then the screen closes.
                    // Code -1 means the old password was wrong; a specific toast is shown and the
                    // screen stays open for another try.
                    if (response.getCode() == 0) {
                        TopToast.makeToastWithDuration(getString(R.string.me_person_detail_modify_password_success), Toast.LENGTH_LONG).show();
                        finish();
                        isSuccess = true;
                    } else if (response.getCode() == -1) {
                        TopToast.makeToast(getString(R.string.me_person_detail_modify_old_error)).show();
                        return;
                    }
                }
                // Any other code shows the server's message; a null response shows the generic
                // failure text instead.
                if (!isSuccess) {
                    TopToast.makeToast(response == null ? getString(R.string.me_person_detail_modify_password_fail) : response.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // This override only closes the dialog, leaving the screen open with the typed
                // values.
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password_back:
                finish();
                break;
            case R.id.modify_password_save:
                submit();
                break;
        }
    }
}
