/*
 * Shows the settings screen with a back button, a blacklist entry, a logout entry and a version
 * label. Every click goes through the single onClick switch: back finishes the screen, the
 * blacklist entry opens UserListActivity for the current user, and logout runs a server call
 * behind a loading dialog. Logout ends the local session whichever way the call returns, then
 * calls gotoLogin.
 */
package cn.dalbevia.marsroom.features.me.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.userlist.UserListActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;

import okhttp3.Call;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // The loading dialog is created once here and reused by every logout attempt. The version
        // label is filled by formatting the me_setting_version string with a fixed version text.
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_blacklist_area).setOnClickListener(this);
        findViewById(R.id.setting_logout_area).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_app_version)).setText(String.format(getString(R.string.me_setting_version), "1.3.2"));
    }

    @Override
    protected void initData() {

    }

    private void logout() {
        DialogUtils.showDialog(loadingDialog);
        // Success and error run the same steps, so a failed network call still clears the stored
        // user info and goes to login.
        ApiClient.logout(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                AccountManager.INSTANCE.clearLocalUserInfo();
                gotoLogin();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                AccountManager.INSTANCE.clearLocalUserInfo();
                gotoLogin();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_blacklist_area:
                Intent intent = new Intent();
                intent.setClass(this, UserListActivity.class);
                // Passes the signed-in user's id under member_id and the blacklist type under
                // user_type as extras for UserListActivity.
                intent.putExtra("member_id", AccountManager.INSTANCE.getUserId());
                intent.putExtra("user_type", UserListActivity.USER_TYPE.BLACK_LIST);
                startActivity(intent);
                break;
            case R.id.setting_logout_area:
                logout();
                break;
        }
    }
}
