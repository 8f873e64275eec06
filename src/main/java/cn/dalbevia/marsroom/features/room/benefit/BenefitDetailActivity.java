/*
 * Loads one benefit by the id passed as "benefit_id" and fills in its title, image, code,
 * description, and user and area limits. initView must run before initData, because loadDetail
 * shows the dialog built in initView and its callback writes into the views found there. One
 * request is made; its dialog is shown before the call and dismissed first on both the success and
 * the error path.
 */
package cn.dalbevia.marsroom.features.room.benefit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BenefitDetailResult;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import okhttp3.Call;

public class BenefitDetailActivity extends BaseActivity {
    private long benefitId;

    private TextView titleView;
    private ImageView thumbView;
    private TextView codeView;
    private TextView descView;
    private TextView locationView;
    private TextView userView;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);

        setContentView(R.layout.activity_benefit_detail);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.benefit_detail_title);
        thumbView = findViewById(R.id.benefit_detail_thumb);
        codeView = findViewById(R.id.benefit_detail_benefit_code);
        userView = findViewById(R.id.benefit_detail_user);
        locationView = findViewById(R.id.benefit_detail_location);
        descView = findViewById(R.id.benefit_detail_desc);

        findViewById(R.id.benefit_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same dialog instance is shown and dismissed for the one request this screen makes.
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {
        // A missing extra yields -1, which loadDetail sends unchanged.
        benefitId = getIntent().getLongExtra("benefit_id", -1L);
        loadDetail(benefitId);
    }

    private void loadDetail(long benefit_id) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getBenefitDetail(benefit_id, new JsonCallback<BenefitDetailResult>() {
            @Override
            public void onSuccess(BenefitDetailResult result, int id) {
                super.onSuccess(result, id);
                // Dismissed before checkRelogin, so the dialog also closes when that check returns
                // early.
                DialogUtils.dismissDialog(loadingDialog);

                if(checkRelogin(result)) {
                    return;
                }
                boolean done = false;
                if(result != null && result.getCode() == 0) {
                    BenefitBean bean = result.getData();
                    if(bean != null) {
                        done = true;
                        String title = bean.getTitle();
                        String thumb = bean.getThumb();
                        String code = bean.getCodeX();
                        String desc = bean.getDescription();
                        int member = bean.getMember_limit();
                        int location = bean.getLocation_limit();

                        // 1 selects the new-user text and 2 the old-user text; any other value, 0
                        // included, keeps this all-user default.
                        String memberStr = getString(R.string.benefit_detail_all_user);
                        switch (member) {
                            case 1:
                                memberStr = getString(R.string.benefit_detail_new_user);
                                break;
                            case 2:
                                memberStr = getString(R.string.benefit_detail_old_user);
                                break;
                        }

                        // Only 0 means all areas; any other value, such as 1 or 2, shows the
                        // China-only text.
                        String locationStr = (location==0?
                                getString(R.string.benefit_detail_all_area):
                                getString(R.string.benefit_detail_only_china));

                        titleView.setText(title);
                        // thumb is passed straight to the loader with the app-wide default
                        // options.
                        ImageLoader.getInstance().loadImage(BenefitDetailActivity.this, thumb, thumbView, MarsRoomApp.defaultOptions);
                        // The code string resource is a format pattern, and code fills its
                        // placeholder.
                        codeView.setText(String.format(getString(R.string.benefit_detail_benefit_code), code));
                        descView.setText(desc);
                        locationView.setText(locationStr);
                        userView.setText(memberStr);
                    }
                }

                // A toast is shown when result is null, the code is nonzero, or data is null; it
                // uses the server's msg unless result is null.
                if(!done) {
                    String msg = (result == null ? getString(R.string.benefit_detail_benefit_error) : result.getMsg());
                    TopToast.makeToast(msg).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                // Views keep their layout defaults after a network error; nothing retries.
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }
}
