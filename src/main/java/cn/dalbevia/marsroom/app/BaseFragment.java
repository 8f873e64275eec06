/*
 * Base for fragments that loads data lazily: loadData runs once, at the first moment both the view
 * exists and the fragment is marked visible, whichever comes last. Both onCreateView and
 * setUserVisibleHint feed tryLazyLoad, which checks the three flags. The root view is also tagged
 * with the fragment's index, and relogin handling works as in the activity base.
 */
package cn.dalbevia.marsroom.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.features.login.LoginActivity;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.toast.TopToast;

/**
 * fragment base class for all fragment
 */

public abstract class BaseFragment extends Fragment {

    private View rootView;
    private int fragmentIndex;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Never set back to true, so a view recreated later does not reload.
     */
    private boolean pendingFirstLoad = true;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView must return a non-null view, because it is tagged on the next line.
        this.rootView = createView(inflater, container, savedInstanceState);
        // The index is read at view creation, so setFragmentIndex has to be called before the view
        // is built.
        this.rootView.setTag(R.id.fragment_index_tag, fragmentIndex);
        this.viewCreated = true;
        tryLazyLoad();
        return rootView;
    }

    protected abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 当Fragment对用户的可见性发生变化的时候就会被回调
     * @param isVisibleToUser true表示当前Fragment对用户可见；false表示不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        // Example: setUserVisibleHint(true) before the view exists does nothing; onCreateView then
        // finds both flags set and loads once. Later visibility changes skip the load because
        // pendingFirstLoad is false.
        if (visibleToUser && viewCreated && pendingFirstLoad) {
            loadData();
            pendingFirstLoad = false;
        }
    }

    /**
     * 重写本方法进行懒加载
     */
    protected void loadData() {
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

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
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getContext(), LoginActivity.class);
        startActivity(intent);
        // Needs the fragment to be attached; getActivity() is used without a null check.
        getActivity().overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
        getActivity().finish();
    }


}
