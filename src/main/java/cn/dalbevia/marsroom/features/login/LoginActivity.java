/*
 * Runs the sign-in and sign-up screen: a two-page ViewPager under a sliding tab bar, with both
 * pages built by createPage from one layout and told apart by page index. Each page's next button
 * is enabled only while the phone and password are non-empty and the policy box is checked.
 * Tapping it checks that the phone parses as a number, then either logs in through ApiClient.login
 * or requests a verification code through ApiClient.sendVerifyCode. One loading dialog is shown
 * before each request and dismissed in every callback. A successful login saves the user and
 * replaces this screen with HomeActivity; a sent code opens VerifyCodeActivity with the phone and
 * password.
 */
package cn.dalbevia.marsroom.features.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.common.web.WebViewActivity;
import cn.dalbevia.marsroom.features.home.HomeActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.SmoothCheckBox;

import com.flyco.tablayout.SlidingScaleTabLayout;

import okhttp3.Call;

/**
 * 登录、注册页面
 */

public class LoginActivity extends BaseActivity
{
    /**
     * Pager position of the sign-in page, which is the page the screen opens on.
     */
    private static final int signInPageIndex = ViewPageIndex.SIGN_IN.ordinal();
    /**
     * Created once in initData, which onCreate runs after initView; doLogin and doSendCode both
     * reuse it.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initData();
    }

    @Override
    protected void initView()
    {
        SlidingScaleTabLayout tabLayout = (SlidingScaleTabLayout) findViewById(R.id
                .login_page_tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.login_page_view_page);
        viewPager.setAdapter(new LoginPagerAdapter());
        // With only two pages, a limit of 2 keeps both page views alive, so text typed on one page
        // survives switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(signInPageIndex);
    }

    @Override
    protected void initData()
    {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }


    private void doLogin(String phone, String psw)
    {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.login(phone, psw, new JsonCallback<LoginResult>()
        {

            @Override
            public void onError(Call call, Exception e, int id)
            {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(LoginResult response, int id)
            {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);

                // When checkRelogin returns true, the callback ends here, before any login toast.
                if (checkRelogin(response))
                {
                    return;
                }

                // 已知的返回码都已单独提示，其余情况统一提示
                boolean handled = response != null;
                if (response != null)
                {
                    switch (response.getCode())
                    {
                        // 密码错误
                        case -1:
                            TopToast.makeToast(getString(R.string.error_psw)).show();
                            break;

                        // 账号不存在
                        case -2:
                            TopToast.makeToast(getString(R.string.error_no_account)).show();
                            break;

                        // 账号被禁用
                        case -3:
                            TopToast.makeToast(getString(R.string.error_account_disable)).show();
                            break;

                        // 账号没问题，下一步
                        case 0:
                            // The returned account is stored locally before leaving this screen.
                            AccountManager.INSTANCE.saveUserInfo2Local(response.getData());
                            goHome();
                            break;

                        default:
                            handled = false;
                            break;
                    }
                }

                if (!handled)
                {
                    String msg = response != null ? response.getMsg() : getString(R.string.login_fail);
                    TopToast.makeToast(msg).show();
                }
            }
        });
    }

    private void goHome()
    {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so pressing back on the home
        // screen does not return here.
        finish();
    }

    private void doSendCode(String phone, String psw)
    {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.sendVerifyCode(phone, new JsonCallback<BaseResult>()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult response, int id)
            {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);

                if (checkRelogin(response))
                {
                    return;
                }

                // A null response shows nothing; the listed codes have their own handling, and any
                // other code shows the server's message.
                if (response != null)
                {
                    // 发送手机验证码结果
                    switch (response.getCode())
                    {
                        // 手机号已存在
                        case -1:
                            TopToast.makeToast(getString(R.string.error_phone_used)).show();
                            break;

                        // 发送失败
                        case -2:
                            TopToast.makeToast(getString(R.string.error_send_fail)).show();
                            break;

                        // 发送成功
                        case 0:
                            goVerifyCode(phone, psw);
                            break;

                        default:
                            String msg = response != null ? response.getMsg() : getString(R.string
                                    .register_fail);
                            TopToast.makeToast(msg).show();
                            break;
                    }
                }
            }
        });
    }

    private void goVerifyCode(String phone, String psw)
    {
        Intent intent = new Intent();
        intent.setClass(this, VerifyCodeActivity.class);
        intent.putExtra("phone_num", phone);
        intent.putExtra("psw", psw);
        // This screen stays open underneath, so returning from verification comes back to the
        // filled-in form.
        startActivity(intent);
    }

    private View createPage(@NonNull ViewGroup container, int index)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_page, container, false);
        // The tag is the page index, which LoginPagerAdapter.getItemPosition reads back.
        view.setTag(index);
        final TextView nextButton = (TextView) view.findViewById(R.id.login_page_next);
        final EditText phoneInput = (EditText) view.findViewById(R.id.login_page_phone_num);
        final EditText passwordInput = (EditText) view.findViewById(R.id.login_page_psw);

        // 在隐私政策条款打钩后，输入完了手机号/密码，下一步按钮才能点
        final SmoothCheckBox policyCheckBox = (SmoothCheckBox) view.findViewById(R.id
                .login_page_policy_check_box);
        // Starting checked means only the text fields still need filling before the watcher below
        // enables the button.
        policyCheckBox.setChecked(true);
        policyCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.CheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked)
            {
                // Checking with an empty field leaves the button's state as it was; unchecking
                // always disables it.
                if (isChecked)
                {
                    String phone = phoneInput.getText().toString();
                    String psw = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psw))
                    {
                        nextButton.setEnabled(true);
                    }
                }
                else
                {
                    nextButton.setEnabled(false);
                }
            }
        });

        // 隐私政策条款
        TextView policyTextView = (TextView) view.findViewById(R.id.login_page_policy_text);
        String text = getString(R.string.login_policy_tip);
        SpannableString spannableString = new SpannableString(getString(R.string.login_policy_tip));
        // The clickable span runs from the first 《 in the tip text to the end of the text, so only
        // the quoted policy title reacts to taps.
        final int spanStart = text.indexOf("《");
        final int spanEnd = text.length();
        spannableString.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                // Closes the keyboard before opening the policy page in WebViewActivity.
                hideSoftInput();
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("user_type", "http://app.example/front/page/privacy_policy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // Draws the link in a fixed colour without an underline, replacing the default
                // link style.
                ds.setColor(0xff009eed);
                ds.setUnderlineText(false);
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyTextView.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 在输入手机号/密码完成后，隐私政策条款没有打钩，下一步按钮也不能点
        TextWatcher onTextChangeListener = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String phone = phoneInput.getText().toString();
                String psw = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(psw))
                {
                    // This check uses the untrimmed input, so a field holding only spaces still
                    // enables the button; the click handler trims the text later.
                    nextButton.setEnabled(policyCheckBox.isChecked());
                    return;
                }
                nextButton.setEnabled(false);
            }
        };
        // One watcher serves both fields, since its check reads both inputs on every change.
        phoneInput.addTextChangedListener(onTextChangeListener);
        passwordInput.addTextChangedListener(onTextChangeListener);

        // The sign-in page labels the button as sign-in; the sign-up page shows a next label
        // because it leads on to code verification.
        nextButton.setText(index == ViewPageIndex.SIGN_IN.ordinal() ? R.string.login_signin : R
                .string.login_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 根据页面索引区分登陆/注册
                String phone = phoneInput.getText().toString().trim();
                String psw = passwordInput.getText().toString().trim();
                // 校验phone和密码的合法性
                if (!validatePhone(phone, psw))
                {
                    return;
                }
                // The page index captured when the page was built decides the request: the sign-in
                // page logs in and the sign-up page sends a code.
                if (index == ViewPageIndex.SIGN_IN.ordinal())
                {
                    doLogin(phone, psw);
                }
                else
                {
                    doSendCode(phone, psw);
                }
            }
        });

        return view;
    }

    /**
     * The body is empty and super is not called, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed()
    {
        // 登陆界面不处理系统返回按钮
    }

    private boolean validatePhone(String phone, String psw)
    {
        // -1 serves as the failure marker: any text that Long.parseLong rejects, such as an empty
        // string or "138abc", leaves it unchanged, while "13800000000" passes; the input "-1"
        // itself also fails.
        long num = -1;
        try
        {
            num = Long.parseLong(phone.trim());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        boolean success = num != -1;
        if (!success)
        {
            // 手机号格式错误
            TopToast.makeToast(getString(R.string.error_phone_num)).show();
        }

        return success;
    }

    /**
     * Ordinals 0 and 1 double as the pager positions of the two pages.
     */
    private enum ViewPageIndex
    {
        SIGN_IN,
        SIGN_UP
    }

    class LoginPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // Fixed at two pages, matching the two ViewPageIndex values.
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // Returning each page's own index tells the pager its pages never move, so a data-set
            // change keeps them in place.
            return (int) ((View) object).getTag();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position)
        {
            return position == ViewPageIndex.SIGN_IN.ordinal() ? getString(R.string.login_signin) :
                    getString(R.string.login_signup);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            View view = createPage(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            container.removeView((View) object);
        }
    }
}
