/*
 * Collects a four-part verification code across four single-character fields, then submits it with
 * the phone number and password from the launching intent to register the account. Each text
 * change moves focus to the first empty field and makes the other fields unfocusable. Once no
 * field is empty, the texts are joined and sent; a successful reply stores the user info and opens
 * the home screen. A delete key press clears the last filled field. Resending the code starts a
 * once-per-second countdown, driven by handler messages, that keeps the resend view disabled until
 * it runs out.
 */
package cn.dalbevia.marsroom.features.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.commonutils.InputMethodUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.home.HomeActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VerifyCodeActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnKeyListener {
    /**
     * Holds the four input fields in on-screen order. afterTextChanged and onKey index it 0..3
     * directly, so it must hold exactly four entries.
     */
    private List<EditText> codeInputs;
    private String phoneNum;
    private String password;
    private TextView resendView;
    /**
     * Seconds left before resend is allowed again; each tick message decrements it, and it is
     * reset to 60 once it runs out.
     */
    private int resendCountdown = 60;
    Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_phone_code);
        initData();
        initView();
        initHandler();

        // 4386: show the keyboard on the first input
        mHandler.sendEmptyMessageDelayed(4386, 300);
    }

    @Override
    protected void initView() {
        EditText edit1 = findViewById(R.id.verify_code_edit_1);
        EditText edit2 = findViewById(R.id.verify_code_edit_2);
        EditText edit3 = findViewById(R.id.verify_code_edit_3);
        EditText edit4 = findViewById(R.id.verify_code_edit_4);
        // Every field shares this activity as its text watcher and key listener, so the callbacks
        // below scan all fields instead of using the view they receive.
        edit1.addTextChangedListener(this);
        edit2.addTextChangedListener(this);
        edit3.addTextChangedListener(this);
        edit4.addTextChangedListener(this);
        edit1.setOnKeyListener(this);
        edit2.setOnKeyListener(this);
        edit3.setOnKeyListener(this);
        edit4.setOnKeyListener(this);

        // List order sets both the focus order and the order in which the field texts are joined
        // into the code.
        codeInputs = new ArrayList<>();
        codeInputs.add(edit1);
        codeInputs.add(edit2);
        codeInputs.add(edit3);
        codeInputs.add(edit4);

        resendView = findViewById(R.id.verify_code_resend);
        resendView.setOnClickListener(this);
        findViewById(R.id.verify_code_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras are used later in verifyCode; getStringExtra yields null if the launching
        // intent did not supply them.
        phoneNum = intent.getStringExtra("phone_num");
        password = intent.getStringExtra("psw");
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_code_back:
                finish();
                break;
            case R.id.verify_code_resend:
                resendCode();
                break;
            default:
                break;
        }
    }


    /**
     * Finishes this activity after starting home, so Back from home does not return to code entry.
     */
    private void openHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The request is sent with no callback, so its result is never reported. The countdown starts
     * at once either way.
     */
    private void resendCode() {
        ApiClient.sendVerifyCode(phoneNum, null);

        // 4352: resend countdown tick
        mHandler.sendEmptyMessage(4352);
    }

    /**
     * Setting empty text fires afterTextChanged for each field. After the first field is cleared,
     * every later callback finds an empty field, so verifyCode is not triggered again, and focus
     * returns to the first field.
     */
    private void clearCodeInputs() {
        for (EditText edit : codeInputs) {
            edit.setText("");
        }
    }

    /**
     * Joins the field texts in list order, e.g. "1","2","3","4" gives "1234", parsed as 1234. Text
     * that does not parse leaves codeInt at 0, and that value is still sent.
     */
    private void verifyCode() {

        DialogUtils.showDialog(loadingDialog);

        String code = "";
        for (EditText edit : codeInputs) {
            code = code + edit.getText().toString();
        }

        int codeInt = 0;
        try {
            codeInt = Integer.parseInt(code);
        } catch (Exception e) {
        }

        ApiClient.register(phoneNum, phoneNum, password, codeInt, null, 0,
                new JsonCallback<LoginResult>() {
            @Override
                    public void onSuccess(LoginResult result, int id) {
                super.onSuccess(result, id);
                // Fields are cleared on every reply, accepted or not, so the user re-enters the
                // code from the first field.
                clearCodeInputs();

                DialogUtils.dismissDialog(loadingDialog);

                if (checkRelogin(result)) {
                    return;
                }

                if (result != null) {
                    // Code -1 shows the wrong-code message, and 0 saves the returned user data and
                    // opens home. Any other code shows the server's message.
                    switch (result.getCode()) {
                        case -1:
                            TopToast.makeToast(
                                    getString(R.string.error_verfiy_code)).show();
                            break;
                        case 0:
                            AccountManager.INSTANCE.saveUserInfo2Local(
                                    result.getData());
                            openHome();
                            break;
                        default:
                            String msg = result != null ? result.getMsg()
                                    : getString(R.string.error_verfiy_code);
                            TopToast.makeToast(msg).show();
                            break;
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                clearCodeInputs();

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
        // Only the first empty field in list order is made focusable and focused; all others,
        // filled or after it, become unfocusable, so input can only go to that slot. With
        // "5","","","" focus goes to index 1.
        int focusIndex = -1;

        for (int i = 0; i < 4; i++) {
            EditText edit = codeInputs.get(i);
            if (focusIndex == -1 && TextUtils.isEmpty(edit.getText().toString())) {
                focusIndex = i;
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();
            } else {
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
                edit.clearFocus();
            }
        }

        // Reaching here means all four fields have text, so the code is submitted. Because any
        // field's watcher runs this, it fires on the change that fills the last empty slot.
        if (focusIndex == -1) {
            verifyCode();
        }
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        switch (msg.what) {
            case 4352: // resend countdown tick
                // The post-decrement checks the old value. Starting from 60, the view shows 59
                // down to 0, and the next tick (count now -1) restores the normal state, for 61
                // ticks in all.
                if (resendCountdown-- > 0) {
                    String resend = getString(R.string.resend_code) + "(" +
                            resendCountdown + ")";
                    resendView.setText(resend);
                    resendView.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                    // Turning off clicks prevents another resend while the countdown runs.
                    resendView.setClickable(false);
                    // Re-posts the same message one second later, keeping the chain alive until
                    // the count runs out.
                    mHandler.sendEmptyMessageDelayed(4352,
                            1000);
                } else {
                    resendCountdown = 60;
                    resendView.setText(R.string.resend_code);
                    resendView.setTextColor(getResources().getColor(R.color.color_app_text_primary));
                    resendView.setClickable(true);
                }
                break;
            case 4386: // show the keyboard
                // Shows the soft keyboard on the first field, 300 ms after the delayed message
                // posted in onCreate.
                InputMethodUtil.showKeyboard(codeInputs.get(0));
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down of delete, so each press clears one field. Returning true
        // consumes the event, so the focused field does not also handle it. With "1","2","","" the
        // backward scan clears index 1, and the resulting text change moves focus there.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int focusIndex = -1;
            for (int i = 3; i >= 0; i--) {
                EditText edit = codeInputs.get(i);
                if (focusIndex == -1 && !TextUtils.isEmpty(edit.getText().toString())) {
                    focusIndex = i;
                    edit.setText("");
                }
            }
            return true;
        }
        return false;
    }
}
