/*
 * Shows the user's point balance and a paged list of bills with pull-to-refresh and load-more. The
 * balance is first filled from the locally saved account info, then refreshed by loadBalance,
 * which stores the server copy and reads it back. Refresh and load-more both go through loadBills,
 * which shares pageNumber and isLastPage between calls. A refresh restarts at page 1, and each
 * successful response sets the next page and whether more pages remain from the server's page
 * info. formatAmount turns a numeric string into a grouped whole number for display.
 */
package cn.dalbevia.marsroom.features.me.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.wallet.billing.BillingAdapter;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BillingListResult;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.server.result.bean.BillingBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;

/**
 * desc   : 钱包详情
 */

public class WalletDetailActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout  refreshLayout;
    private RecyclerView      recyclerView;
    
    private TextView          balanceText;
    private TextView          billingTitleText;
    
    private Dialog loadingDialog;
    
    private BillingAdapter billingAdapter;
    
    // 从结果里面读取
    private int     pageNumber;
    /**
     * Reset together with pageNumber by a refresh and set from each response's page info. While it
     * is true, load-more requests are refused.
     */
    private boolean isLastPage = false; // 是否是最后一页

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        // initData looks up balanceText, so it must run before loadBalance, whose callback writes
        // to that view.
        initView();
        initData();
        loadBalance();
        // Starts the refresh, which calls onBGARefreshLayoutBeginRefreshing and so loads page 1.
        refreshLayout.beginRefreshing();
    }

    @Override
    protected void initView() {
        findViewById(R.id.wallet_detail_back).setOnClickListener(this);
        findViewById(R.id.wallet_detail_billing).setOnClickListener(this);
        billingTitleText = findViewById(R.id.wallet_detail_billing_title);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        recyclerView = findViewById(R.id.wallet_detail_recycler);
        refreshLayout = findViewById(R.id.wallet_detail_refresh);
        initRefresh();

        initRecycler();
    }

    private void initRefresh(){
        RefreshViewHolder viewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
        // The load-more footer stays off until a refresh loads, and it is turned off again once
        // the last page arrives.
        refreshLayout.setIsShowLoadingMoreView(false);
    }
    
    private void initRecycler(){
        // With no item animator, setting or appending bills shows no animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        billingAdapter = new BillingAdapter();
        recyclerView.setAdapter(billingAdapter);
    }

    @Override
    protected void initData() {
        balanceText = findViewById(R.id.wallet_detail_balance);
        // Shows the locally saved balance right away. loadBalance replaces it when the server
        // answers.
        String balanceValue = formatAmount("" + AccountManager.INSTANCE.getSaveInfo().getPoint_balance());
        balanceText.setText(balanceValue);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 数据刷新
        if(!NetworkUtil.isNetworkAvailable(this)){
            
            // When offline, the spinner stops, no request is sent and the current list stays as it
            // is.
            this.refreshLayout.endRefreshing();
            return;
        }

        loadBills(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 加载更多
        if(isLastPage){
            // Returning false tells the layout that no load-more started.
            return false;
        }
        
        if(!NetworkUtil.isNetworkAvailable(this)){
            this.refreshLayout.endRefreshing();
            return false;
        }

        loadBills(true);
        return true;
    }
    
    private void loadBills(final boolean loadMore){
        // A refresh clears the last-page flag, shows the footer again and restarts from page 1. A
        // load-more keeps the page number set by the previous response.
        if(!loadMore){
            isLastPage = false; // 数据刷新，设置成不是最后一页
            refreshLayout.setIsShowLoadingMoreView(true);
            pageNumber = 1;
        }

        // Requests 10 bills per page.
        ApiClient.getBillingList(pageNumber, 10, new JsonCallback<BillingListResult>() {
            @Override
            public void onSuccess(BillingListResult result, int id) {
                super.onSuccess(result, id);

                // The spinner for this request stops first, before the relogin check can return.
                if(loadMore){
                    refreshLayout.endLoadingMore();
                } else{
                    refreshLayout.endRefreshing();
                }

                if (checkRelogin(result)) {
                    return;
                }

                if (result != null && result.getCode() == 0) {
                    List<BillingBean> bills = result.getData();
                    // A null page leaves the adapter untouched. An empty page empties it on
                    // refresh.
                    if(bills != null && (bills.size() > 0 || !loadMore)){

                        if(billingAdapter != null){
                            if(loadMore){
                                billingAdapter.appendBills(bills);
                            } else{
                                billingAdapter.setBills(bills);
                            }
                        }
                    }

                    PageInfoBean pageInfo = result.getInfo();
                    if (pageInfo != null) {
                        pageNumber = pageInfo.getPageNumber();
                        // Total pages is the total divided by the page size, rounded up. For
                        // example, 25 bills at 10 per page give 2 with remainder 5, so 3 pages.
                        int totalPage = pageInfo.getTotal() / pageInfo.getPageSize();
                        if (pageInfo.getTotal() % pageInfo.getPageSize() > 0) {
                            totalPage += 1;
                        }

                        // Also reached with no bills at all: page 1 of 0 pages is the last.
                        if (pageNumber >= totalPage) {
                            // 到达数据最后一页了
                            isLastPage = true;
                            refreshLayout.setIsShowLoadingMoreView(false);

                        }

                        // Moves past the page just returned, so the next load-more asks for the
                        // following page. For example, a response for page 2 leads to a request
                        // for page 3.
                        pageNumber += 1;
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if(loadMore){
                    refreshLayout.endLoadingMore();
                } else{
                    refreshLayout.endRefreshing();
                }
                // Both loading modes show the same network error toast.
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }
    
    private void loadBalance(){
        DialogUtils.showDialog(loadingDialog);

        ApiClient.getUserInfoDetail(AccountManager.INSTANCE.getUserId(), new JsonCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);

                if(checkRelogin(result)){
                    return;
                }

                if(result != null && result.getCode() == 0){
                    MemberBean userInfo = result.getData();
                    // The server copy is saved and then read back, so the balance shown comes from
                    // the refreshed saved info.
                    AccountManager.INSTANCE.saveUserInfo2Local(userInfo);
                    AccountManager.INSTANCE.readLocalUserInfo();
                    
                    String balanceValue = formatAmount("" + AccountManager.INSTANCE.getSaveInfo().getPoint_balance());
                    balanceText.setText(balanceValue);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // A failed balance request only closes the dialog, and the local balance set in
                // initData stays on screen.
                DialogUtils.dismissDialog(loadingDialog);

            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_detail_back:
                finish();
                break;

            case R.id.wallet_detail_billing:
                onBillingClick();
                break;

            default:
                break;
        }
    }
    
    private void onBillingClick(){
        
    }

    /**
     * Parses the string as a double and formats it with the pattern #,###, which groups thousands
     * and rounds away the fraction. In an English locale, 1234567.8 becomes 1,234,568. A
     * non-numeric string makes parseDouble throw NumberFormatException.
     */
    public static String formatAmount(String amount) {
        DecimalFormat df = new DecimalFormat();
        String style = "#,###";
        df.applyPattern(style);
        return df.format(Double.parseDouble(amount));
    }
}
