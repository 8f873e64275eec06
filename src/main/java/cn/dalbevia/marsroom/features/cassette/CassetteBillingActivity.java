/*
 * Shows the charge for a site session and lets the user end it. initData picks the source. With
 * the time-out flag, or with no ids, loadCurrentBilling fetches the current session and shows a
 * fixed charge from its start to its end. Otherwise loadBillingByDoor fetches by site and door and
 * starts a self-rescheduling message that redraws elapsed time and cost every minute through
 * handleActivityMessage. showBilling turns elapsed milliseconds and a unit price into both texts.
 * The done button calls submitBilling, which sends the current ids and finishes the screen on any
 * server response.
 */
package cn.dalbevia.marsroom.features.cassette;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.CasstteBillingResult;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

public class CassetteBillingActivity extends BaseActivity implements View.OnClickListener {

    private TextView doneButton;
    private ScrollView scrollRoot;
    private FrameLayout placeholderView;
    private ImageView thumbView;
    private TextView communityNameView;
    private TextView priceView;
    private TextView startTimeView;
    private TextView rangeView;
    private TextView costView;
    private FrameLayout doneArea;
    private Dialog loadingDialog;

    /**
     * Taken from the intent, defaulting to 0. loadCurrentBilling replaces it with -1, and
     * submitBilling sends it.
     */
    private long doorId;
    /**
     * Taken from the intent, defaulting to 0. loadCurrentBilling replaces it with the returned
     * site id.
     */
    private long communityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cassette_billing);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        this.loadingDialog = DialogUtils.createLoadingDialog(this, false);
        findViewById(R.id.cassette_billing_back).setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.cassette_billing_done);
        doneButton.setOnClickListener(this);
        thumbView = (ImageView) findViewById(R.id.cassette_billing_thumb);
        communityNameView = (TextView) findViewById(R.id.cassette_billing_community_name);
        priceView = (TextView) findViewById(R.id.cassette_billing_price);
        startTimeView = (TextView) findViewById(R.id.cassette_billing_start_time);
        rangeView = (TextView) findViewById(R.id.cassette_billing_range);
        costView = (TextView) findViewById(R.id.cassette_billing_cost);
        placeholderView = (FrameLayout) findViewById(R.id.cassette_detail_content_placeholder);
        scrollRoot = (ScrollView) findViewById(R.id.cassette_detail_scroll_root);
        doneArea = (FrameLayout) findViewById(R.id.cassette_billing_done_area);
    }

    @Override
    protected void initData() {
        // This runs before either load, so mHandler is ready when loadBillingByDoor posts its
        // first message.
        initHandler();
        doorId = getIntent().getLongExtra("door_id", 0L);
        communityId = getIntent().getLongExtra("community_id", 0L);
        boolean intentTimeOut = getIntent().getBooleanExtra("time_out_billing", false);
        // The time-out flag overrides any ids. With no extras both ids are 0, which also selects
        // the current-billing load.
        if (intentTimeOut || (doorId == 0L && communityId == 0L)) { //加载当前选中的场地费用信息
            loadCurrentBilling();
        } else { //根据场地和门的id加载
            loadBillingByDoor();
        }
    }

    private void loadCurrentBilling() {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getCurrentBilling(new JsonCallback<CasstteBillingResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(CasstteBillingResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean doorOK = false;
                if (response != null && response.getCode() == 0) {
                    // getData() is dereferenced for every code-0 response, and the site decides
                    // whether the billing view is shown.
                    SiteBean site = response.getData().getSite();
                    long start_time = response.getData().getStart_time(); //开始时间
                    long end_time = response.getData().getEnd_time(); //结束时间
                    if (site != null) { //进入到计费界面
                        doorOK = true;
                        // These ids are what submitBilling later sends: the returned site id with
                        // door id -1.
                        communityId = site.getId();
                        doorId = -1;
                        String community_name = site.getSite_name();
                        // Only the first image's thumb is used; a null image list gives an empty
                        // URL.
                        String thumbUrl = response.getData().getImages() == null ? "" : response.getData().getImages().get(0).getThumb();
                        int price = site.getGo_point();
                        // The duration is end minus start from the response, and no timer is
                        // started on this path, so the text stays fixed.
                        showBilling(price, end_time - start_time);
                        communityNameView.setText(community_name);
                        ImageLoader.getInstance().loadImage(CassetteBillingActivity.this, thumbUrl, thumbView, MarsRoomApp.defaultOptions);
                        priceView.setText(String.format(getString(R.string.room_price), price + ""));
                        // Unlike the campaign screen, this keeps the month and day together with
                        // the clock time.
                        String startDateTimeStr = DateUtil.formatTimestamp(start_time, "MM-dd h:mmaa");
                        startTimeView.setText(startDateTimeStr);
                        placeholderView.setVisibility(View.GONE);
                        doneArea.setVisibility(View.VISIBLE);
                        scrollRoot.setVisibility(View.VISIBLE);
                        // The done button text is changed only on this path; the door path keeps
                        // the layout text.
                        doneButton.setText(getString(R.string.meeting_billing_meeting_done));
                    }
                }
                if (!doorOK) {
                    // A code-0 response with a null site also reaches this toast and shows the
                    // server message.
                    TopToast.makeToast(response == null ? getString(R.string.network_error) : response.getMsg()).show();
                }
            }
        });
    }

    private void loadBillingByDoor() {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getBillingByDoor(communityId, doorId, new JsonCallback<CasstteBillingResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(CasstteBillingResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean doorOK = false;
                if (response != null && response.getCode() == 0) {
                    SiteBean site = response.getData().getSite();
                    long start_time = response.getData().getStart_time(); //开始时间
                    // Elapsed time uses the server's clock, not the device's, so a wrong device
                    // clock does not change the charge.
                    long server_now = response.getData().getServer_now(); //当前时间
                    if (site != null) { //进入到计费界面
                        doorOK = true;
                        String community_name = site.getSite_name();
                        String thumbUrl = response.getData().getImages() == null ? "" : response.getData().getImages().get(0).getThumb();
                        int price = site.getGo_point();
                        communityNameView.setText(community_name);
                        ImageLoader.getInstance().loadImage(CassetteBillingActivity.this, thumbUrl, thumbView, MarsRoomApp.defaultOptions);
                        priceView.setText(String.format(getString(R.string.room_price), price + ""));
                        //开启定时刷新任务
                        Message message = new Message();
                        // Its what code must match the check in handleActivityMessage. obj carries
                        // the elapsed milliseconds as a boxed Long, and arg1 carries the price.
                        message.what = 74565;
                        message.obj = server_now - start_time;
                        message.arg1 = price;
                        // Sent with no delay, so the first redraw happens as soon as the handler
                        // runs. After that, handleActivityMessage keeps the loop going.
                        mHandler.sendMessage(message);
                        String startDateTimeStr = DateUtil.formatTimestamp(start_time, "MM-dd h:mmaa");
                        startTimeView.setText(startDateTimeStr);
                        placeholderView.setVisibility(View.GONE);
                        doneArea.setVisibility(View.VISIBLE);
                        scrollRoot.setVisibility(View.VISIBLE);
                    }
                }
                if (!doorOK) {
                    TopToast.makeToast(response == null ? getString(R.string.network_error) : response.getMsg()).show();
                }
            }
        });
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        super.handleActivityMessage(msg);
        // Each tick redraws with the carried interval, then posts the next tick 60000 ms later
        // with the interval raised by 60000. For example, 125000 ms shows 0 h 2 min, and a minute
        // later 185000 ms shows 0 h 3 min.
        if (msg.what == 74565) {
            // obj must be a Long, as loadBillingByDoor and the rescheduling below always set it.
            long interval = (Long) msg.obj;
            int price = msg.arg1;
            showBilling(price, interval);
            // A fresh Message is built because the looper recycles the one being handled after
            // dispatch.
            Message message = new Message();
            message.what = 74565;
            message.obj = interval + 60000L;
            message.arg1 = price;
            mHandler.sendMessageDelayed(message, 60000L);
        }
    }

    private void showBilling(int price, long interval) {
        // An interval of more than one hour splits into whole hours and leftover minutes. For
        // example, 5430000 ms gives 1 h and 1830000 / 60000 = 30 min.
        if (interval > 1L * 60 * 60 * 1000) {
            int hours = (int) (interval / (1L * 60 * 60 * 1000));
            int minutes = (int) ((interval % (1L * 60 * 60 * 1000)) / (1L * 60 * 1000));
            String intervalStr = String.format(getString(R.string.cassette_billing_range_str), hours, minutes);
            rangeView.setText(intervalStr);
        } else {
            // The cast applies to interval before dividing, which is enough for values of at most
            // one hour. Exactly 3600000 ms shows 0 h 60 min.
            int minutes = (int) (interval) / (60 * 1000);
            // A sub-minute interval is shown as 1 minute. For example, 30000 ms shows 0 h 1 min.
            if (minutes == 0) {
                minutes = 1;
            }
            int hours = 0;
            String intervalStr = String.format(getString(R.string.cassette_billing_range_str), hours, minutes);
            rangeView.setText(intervalStr);
        }
        // One price unit covers up to 31 minutes, and each further started 30 minutes adds
        // another. For example, 1859999 ms gives 1 unit and 1860000 gives 2. Below 60000 the
        // negative numerator truncates to 0, so the minimum is 1. At price 10, 45 minutes (2700000
        // ms) gives (2640000 / 1800000) + 1 = 2 units, so 20.
        int multiple = (int) ((interval - 1L * 60 * 1000) / (1L * 30 * 60 * 1000)) + 1;
        costView.setText(String.format(getString(R.string.me_wallet_hxb_unit), multiple * price + ""));
    }

    private void submitBilling() {
        DialogUtils.showDialog(loadingDialog);
        // The ids sent depend on the load path: intent ids for the door path, or site id and -1
        // after loadCurrentBilling.
        ApiClient.closeDoor(communityId, doorId, new JsonCallback<BaseResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                // Success and failure responses both finish the screen after the toast. Only a
                // network error keeps it open.
                if (response != null && response.getCode() == 0) {
                    TopToast.makeToastWithDuration(getString(R.string.cassette_billing_cost_success), 1).show();
                    finish();
                } else {
                    TopToast.makeToastWithDuration(response == null ? getString(R.string.cassette_billing_cost_failed) : response.getMsg(), 1).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cassette_billing_back) {
            finish();
        } else if (id == R.id.cassette_billing_done) {
            submitBilling();
        }
    }
}
