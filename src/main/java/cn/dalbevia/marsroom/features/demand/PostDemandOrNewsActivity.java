/*
 * Composes and publishes a demand or a news post, with optional pictures. The current tab decides
 * the post type and switches the status area and the edit hint. On submit, selected pictures are
 * first uploaded to OSS under names built from imageNamePrefix and each picture's index. Those
 * names are then sent with the text to the server; when there are no pictures, the text is posted
 * directly. On success the saved account count is incremented, an addNewEvent is posted on
 * EventBus, and the activity closes. Picker results replace the whole selection, and single
 * thumbnails can be removed through onDelete.
 */
package cn.dalbevia.marsroom.features.demand;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.InputMethodUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.features.demand.item.PictureShowerItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.oss.OssCallback;
import cn.dalbevia.marsroom.server.oss.OssService;
import cn.dalbevia.marsroom.server.request.APIPostDemandParam;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布需求或动态
 */
public class PostDemandOrNewsActivity extends BaseActivity implements View.OnClickListener, PictureShowerItem
    .PictureDeleteListener {

    /**
     * The ordinal goes into addNewEvent: DEMAND is 0 and NEWS is 1. This is the reverse of the
     * server type in postDemand, where a demand is 1.
     */
    private enum TabIndex {
        DEMAND,
        NEWS
    }

    private TextView demandTab;
    private TextView newsTab;
    private FrameLayout demandLine;
    private FrameLayout newsLine;
    private LinearLayout statusArea;
    private EditText contentEdit;
    private BamAutoLineList pictureShower;
    /**
     * Kept in step with the thumbnails in pictureShower, so the upload arrays always match what is
     * on screen.
     */
    private List<LocalMedia> selectedMedia;
    // 当前的tab
    private TabIndex currentTab;
    /**
     * The user id joined with the creation time in milliseconds. For example, user 42 at time 1000
     * gives "421000", and the files become "421000_0", "421000_1" and so on. It is fixed for the
     * activity's lifetime, so a retried submit reuses the same names.
     */
    private String imageNamePrefix;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden and is opened 300 ms later by message 4386, once the layout
        // is in place.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_post_demand_or_news);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        demandTab = (TextView) findViewById(R.id.post_demand_demand);
        demandLine = (FrameLayout) findViewById(R.id.post_demand_demand_line);
        newsTab = (TextView) findViewById(R.id.post_demand_news);
        newsLine = (FrameLayout) findViewById(R.id.post_demand_news_line);
        findViewById(R.id.post_demand_edit_camera).setOnClickListener(this);
        findViewById(R.id.post_demand_post).setOnClickListener(this);
        demandTab.setOnClickListener(this);
        newsTab.setOnClickListener(this);
        statusArea = (LinearLayout) findViewById(R.id.post_demand_status_area);
        contentEdit = (EditText) findViewById(R.id.post_demand_edit_area);
        findViewById(R.id.post_demand_back).setOnClickListener(this);
        pictureShower = (BamAutoLineList) findViewById(R.id.post_demand_picture_shower);
        selectedMedia = new ArrayList<>();
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {
        boolean demand = getIntent().getBooleanExtra("is_demand", false);
        if (demand) {
            switchTab(TabIndex.DEMAND);
        } else {
            switchTab(TabIndex.NEWS);
        }
        imageNamePrefix = String.valueOf(AccountManager.INSTANCE.getUserId()) + System.currentTimeMillis();
        // The handler must be created before mHandler is used on the next line.
        initHandler();
        mHandler.sendEmptyMessageDelayed(4386, 300);
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        super.handleActivityMessage(msg);
        if (msg.what == 4386) {
            InputMethodUtil.showKeyboard(contentEdit);
        }
    }

    /**
     * 切换tab
     *
     * @param index tab index
     */
    private void switchTab(TabIndex index) {
        // The first call always applies, because currentTab starts as null; repeated taps on the
        // active tab do nothing.
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        switch (index) {
            case DEMAND:
                // The active tab is shown at 25 sp with its underline; the other tab at 14 sp
                // without one.
                demandTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                demandLine.setVisibility(View.VISIBLE);
                newsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                newsLine.setVisibility(View.GONE);
                // The status area only appears for demands.
                statusArea.setVisibility(View.VISIBLE);
                contentEdit.setHint(R.string.post_demand_demand_hint);
                break;
            case NEWS:
                demandTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                demandLine.setVisibility(View.GONE);
                newsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                newsLine.setVisibility(View.VISIBLE);
                statusArea.setVisibility(View.GONE);
                contentEdit.setHint(R.string.post_demand_news_hint);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_demand_back:
                finish();
                break;
            case R.id.post_demand_demand:
                switchTab(TabIndex.DEMAND);
                break;
            case R.id.post_demand_edit_camera:
                openPicker();
                break;
            case R.id.post_demand_news:
                switchTab(TabIndex.NEWS);
                break;
            case R.id.post_demand_post:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Nothing is sent only when there is neither text nor a picture. Text made only of spaces
        // passes this check and is trimmed to "" in postDemand.
        if (TextUtils.isEmpty(contentEdit.getText()) && selectedMedia.size() <= 0) {
            // 什么都没有，不提交
            return;
        }

        // Every later path, upload failure, server error or success, dismisses this dialog.
        DialogUtils.showDialog(loadingDialog);
        // 先上传OSS，然后再提交到服务器
        if (selectedMedia.size() > 0) {
            uploadImages();
        } else {
            postDemand(null);
        }
    }

    /**
     * upload images
     */
    private void uploadImages() {
        final String[] paths = new String[selectedMedia.size()];
        final String[] names = new String[selectedMedia.size()];
        for (int i = 0; i < selectedMedia.size(); i++) {
            // The compressed file is uploaded. The picker is opened with compression on, so each
            // selected item is expected to have one.
            paths[i] = selectedMedia.get(i).getCompressPath();
            // The index suffix keeps the names unique within one submission.
            names[i] = imageNamePrefix + "_" + i;
        }
        // On success the same names array is handed to postDemand. The failure path switches to
        // the UI thread before touching the dialog and the toast.
        OssService.INSTANCE.asycPutImage(names, paths, new OssCallback() {
            @Override
            public void onSuccess() {
                postDemand(names);
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        TopToast.makeToast(getString(R.string.post_demand_sync_image_error)).show();
                    }
                });
            }
        });
    }

    /**
     * 提交需求到服务器
     */
    private void postDemand(String[] names) {
        Editable editable = contentEdit.getText();
        String text = "";
        if (editable != null) {
            text = editable.toString().trim();
        }
        List<APIPostDemandParam.FilePathBean> fileList = new ArrayList<>();
        // Names is null for a text-only post, which sends an empty file list.
        if (names != null && names.length > 0) {
            for (String fileName : names) {
                fileList.add(new APIPostDemandParam.FilePathBean(fileName));
            }
        }
        // 1 for a demand and 0 for news, the same values DemandOrNewsAllActivity uses to query
        // posts.
        final int tabType = currentTab == TabIndex.DEMAND ? 1 : 0;
        ApiClient.postDemand(text, tabType, fileList, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                if (response != null && response.getCode() == 0) {
                    // 通过tab判断是需求还是动态
                    if (tabType == 1) {
                        // The local count is raised without reloading, so the profile counters
                        // reflect the new post at once.
                        AccountManager.INSTANCE.addDemandCount();
                    } else {
                        AccountManager.INSTANCE.addNewsCount();
                    }
                    onPostSuccess();
                } else {
                    TopToast
                        .makeToast(response != null ? response.getMsg() : getString(R.string.post_demand_post_error))
                        .show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.post_demand_post_error)).show();
            }
        });
    }

    private void onPostSuccess() {
        // Subscribers receive the tab ordinal, which is 0 for a demand and 1 for news.
        EventBus.getDefault().post(new DemandEvent.addNewEvent(currentTab.ordinal()));
        finish();
    }

    /**
     * open photo picker
     */
    private void openPicker() {
        // 进入相册
        PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())
            .compress(true)
            .maxSelectNum(9)
            .isGif(false)
            .selectionMedia(selectedMedia)
            .forResult(8192);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8192 is the request code passed by openPicker.
        if (resultCode == RESULT_OK && requestCode == 8192) {
            // 图片选择结果回调
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            int size = 0;
            if (medias != null) {
                size = medias.size();
            }
            // The result replaces the whole selection. The picker was given the current selection,
            // so pictures the user kept come back in this list.
            selectedMedia.clear();
            pictureShower.removeAllViews();

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    LocalMedia media = medias.get(i);
                    addPicture(i, media);
                }
            }
        }
    }

    private void addPicture(int i, LocalMedia media) {
        if (media == null) {
            return;
        }

        // The thumbnail shows the compressed file when there is one, otherwise the original path.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        // Inserting at the picker's index keeps selectedMedia in the same order as the thumbnails.
        selectedMedia.add(i, media);
        // The item is sized from the container's measured width.
        PictureShowerItem item = new PictureShowerItem(this, pictureShower.getMeasuredWidth());
        item.bind(media, path, this);
        pictureShower.addView(item);
    }

    @Override
    public void onDelete(LocalMedia media, PictureShowerItem view) {
        // The media is removed by object equality, and its view is removed together with it, so
        // the list and the thumbnails stay the same length.
        selectedMedia.remove(media);
        pictureShower.removeView(view);
    }
}
