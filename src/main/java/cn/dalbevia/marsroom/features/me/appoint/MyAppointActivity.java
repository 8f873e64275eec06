/*
 * Lists the user's meeting appointments with pull-to-refresh and page-by-page loading, ten per
 * page, and feeds the results into AppointAdapter. A refresh resets paging to page 1 and replaces
 * the list; loading more appends the next page. The paging info in each reply decides whether
 * another page exists. Tapping an appointment whose meeting has not ended opens the scanner.
 * Cancelling one calls the server and, on success, updates that row's payment status through the
 * adapter.
 */
package cn.dalbevia.marsroom.features.me.appoint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.item.MyAppointItem;
import cn.dalbevia.marsroom.features.zxing.ScanActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.MeetingAppointListResult;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

public class MyAppointActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, MyAppointItem.ItemClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private AppointAdapter adapter;
    /**
     * Next page to request: reset to 1 on refresh and advanced from the server's page info after
     * each successful page.
     */
    private int pageNumber;
    /**
     * Set when the last page or an empty page arrives. It blocks load-more requests until the next
     * refresh clears it.
     */
    private boolean noMoreData;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        initView();
        // Runs after initView because it uses refreshLayout and recyclerView, which are looked up
        // there.
        initData();
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        recyclerView = findViewById(R.id.user_list_recycler);
        refreshLayout = findViewById(R.id.user_list_refresh);
        titleView = findViewById(R.id.user_list_title);
        titleView.setText(getString(R.string.home_me_my_appoint));

        findViewById(R.id.user_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        setupRefresh();
        setupRecycler();

        // Starts the refresh on the layout so that the refresh delegate callback performs the
        // first load.
        refreshLayout.beginRefreshing();
    }

    private void setupRefresh() {
        RefreshViewHolder holder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(holder);

        refreshLayout.setDelegate(this);
        // The load-more view stays hidden until a refresh starts, which turns it on.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void setupRecycler() {
        recyclerView.setItemAnimator(null);
        LinearLayoutManager mgr = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mgr);

        adapter = new AppointAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadAppointments(final boolean loadMore) {

        // A refresh resets the paging state before the request is built, so the request asks for
        // page 1.
        if (!loadMore) {
            noMoreData = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            pageNumber = 1;
        }

        ApiClient.getMyAppointments(pageNumber, 10, new JsonCallback<MeetingAppointListResult>() {
            @Override
            public void onSuccess(MeetingAppointListResult result, int id) {
                super.onSuccess(result, id);

                // Ends whichever indicator started this request before anything else, including
                // the relogin early return below.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                if (checkRelogin(result)) {
                    return;
                }

                boolean success = false;
                if (result != null && result.getCode() == 0) {
                    List<MeetingAppointListResult.DataBean> appointList = result.getData();
                    if (appointList != null) {
                        // An empty page returns before the paging info is read: a reload empties
                        // the list, and no further page is requested.
                        if (appointList.size() == 0) {
                            if (!loadMore && adapter != null) {
                                adapter.setAppoints(appointList);
                            }
                            noMoreData = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                            TopToast.makeToast(getString(R.string.meeting_appoint_empty)).show();
                            return;
                        }

                        success = true;
                        if (adapter != null) {
                            if (loadMore) {
                                adapter.addAppoints(appointList);
                            } else {
                                adapter.setAppoints(appointList);
                            }
                        }
                    }

                    // Paging info is read for every non-empty successful page, and also when the
                    // data list is null.
                    PageInfoBean pageInfo = result.getInfo();

                    if (pageInfo != null) {
                        // The server's page number replaces the local one before it is compared
                        // and incremented.
                        pageNumber = pageInfo.getPageNumber();
                        // The total page count is total divided by page size, rounded up. Total 25
                        // with size 10 gives 2, plus 1 for the remainder of 5, so 3 pages.
                        int totalPage = pageInfo.getTotal() / pageInfo.getPageSize();
                        int extraPage = pageInfo.getTotal() % pageInfo.getPageSize();
                        if (extraPage > 0) {
                            totalPage++;
                        }
                        // On the last page, load-more is turned off. Otherwise the next request
                        // asks for the following page; e.g. page 2 of 3 leads to a request for
                        // page 3.
                        if (pageNumber == totalPage) {
                            noMoreData = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        pageNumber++;
                    } else {
                        // Without paging info, no further pages are assumed.
                        noMoreData = true;
                        refreshLayout.setIsShowLoadingMoreView(false);
                    }
                }

                // A failure toast appears for a null result, a non-zero code or a null data list;
                // only a null result falls back to the network error text.
                if (!success) {
                    String msg = result != null ? result.getMsg() : getString(R.string.network_error);
                    TopToast.makeToast(msg).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    // 下拉刷新时执行
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without a network, the indicator is stopped and no request is made, so the list keeps
        // its current contents.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            this.refreshLayout.endRefreshing();
            return;
        }

        loadAppointments(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false reports that no load was started.
        if (noMoreData) {
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            this.refreshLayout.endRefreshing();
            return false;
        }

        loadAppointments(true);

        return true;
    }

    @Override
    public void onItemClick(MeetingAppointListResult.DataBean bean) {
        // getMeeting_end is compared with the current time in milliseconds. Taps on meetings that
        // have ended do nothing.
        long curTime = System.currentTimeMillis();
        if (bean.getMeeting_end() > curTime) {
            Intent intent = new Intent();
            intent.setClass(this, ScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCancelClick(MeetingAppointListResult.DataBean bean) {
        cancelAppoint(bean);
    }

    private void cancelAppoint(MeetingAppointListResult.DataBean bean) {
        DialogUtils.showDialog(loadingDialog);

        // Kept as a final local so the callback can update the same row after the reply.
        final long appointId = bean.getId();

        ApiClient.cancelBooking(appointId, new JsonCallback<BaseResult>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);

                if (checkRelogin(result)) {
                    return;
                }

                int code = result.getCode();
                String msg = result.getMsg();
                // Codes 0 and -2 both count as a successful cancel: the row is updated through the
                // adapter and a success toast appears. Any other code shows the server message, or
                // a default failure text when that message is empty.
                if (code == -2 || code == 0) {
                    adapter.updatePaymentStatus(appointId);
                    TopToast.makeToast(getString(R.string.cancel_meeting_success)).show();
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.cancel_meeting_fail);
                    }
                    TopToast.makeToast(msg).show();
                }
            }
        });
    }

}
