/*
 * Base for activities: onCreate runs only initPresenter, leaving initView and initData to be
 * called by subclasses. It offers an optional Handler that holds the activity weakly and forwards
 * messages to handleActivityMessage. checkRelogin treats a result with code -70 as a forced
 * logout, clearing the stored account and restarting at LoginActivity.
 */
package cn.dalbevia.marsroom.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.features.login.LoginActivity;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.lang.ref.WeakReference;

/**
 * All activity classes in the app are derived from this base class
 */

public abstract class BaseActivity extends AppCompatActivity {

    private String tag = this.getClass().getSimpleName();

    protected ActivityHandler mHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPresenter();
    }

    protected abstract void initView();
    protected abstract void initData();
    protected void initPresenter(){}

    /**
     * mHandler stays null until a subclass calls this, so it must run before anything posts to the
     * handler.
     */
    protected void initHandler() {
        mHandler = new ActivityHandler(this);
    }

    protected void handleActivityMessage(Message msg) {
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    public static class ActivityHandler extends Handler {

        WeakReference<BaseActivity> activityRef;

        ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            // Messages arriving after the activity is collected or finishing are dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.handleActivityMessage(msg);
            }
        }
    }

    /**
     * Returns true when it has already redirected to login, so callers should stop handling that
     * result.
     */
    public boolean checkRelogin(BaseResult result){
        if(result != null && result.getCode() == -70){
            TopToast.makeToastWithDuration(getString(R.string.relogin), 2).show();
            AccountManager.INSTANCE.clearLocalUserInfo();
            gotoLogin();
            return true;
        }
        return false;
    }

    protected void gotoLogin(){
        // NEW_TASK with CLEAR_TASK empties the back stack, leaving login as the only screen; this
        // activity is then finished as well.
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
        this.finish();
    }

    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only acts when a view has focus and a window token; any exception is printed and
        // ignored.
        try {
            if (inputMethodManager.isActive()) {
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
