/*
 * Shows the signed-in member's saved profile and lets the user edit it. Each editable row opens a
 * picker or editor activity, and onActivityResult routes the returned data into this activity's
 * fields and views. An avatar is uploaded to OSS as soon as it is picked. Other edits stay local
 * until the user leaves. Any change sets infoChanged, and in that case onBackPressed sends every
 * current field in one updateProfile call, copies the server's reply into the stored MemberBean,
 * and then finishes.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.oss.OssCallback;
import cn.dalbevia.marsroom.server.oss.OssService;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import okhttp3.Call;

/**
 * 个人信息详情
 * 用于显示用户的相关信息
 */
public class PersonInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView; // 头像
    private TextView nickNameView; // 昵称
    private TextView phoneView; // 手机号
    private TextView genderView; // 性别
    private TextView introductionView; // 个人介绍
    private TextView tagView; // 标签

    private String nickName; // 昵称
    private String introduction; // 个人简介

    private String memberTag; // 用户标签
    private String avatarUrl; // 头像
    private int gender; // 性别

    /**
     * Built once in initData as the mobile number followed by the current epoch milliseconds, so a
     * second avatar upload in the same visit reuses the same key.
     */
    private String uploadKey; // 在OSS中保存的 key
    /**
     * Stays null until an upload succeeds, and it is passed as is to updateProfile, so a visit
     * without an avatar upload sends null for it.
     */
    private String savedAvatarKey; // 头像上传成功后的 key

    private Dialog loadingDialog; // 等待对话框
    /**
     * Only ever set to true, by a successful upload or by a returned edit that differs from the
     * saved copy; onBackPressed reads it to choose between saving and leaving.
     */
    private boolean infoChanged; // 用于记录用户信息是否已修改

    /**
     * Used to show the freshly uploaded local file; initData loads the remote avatar with
     * MarsRoomApp's options instead.
     */
    public static ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.ic_avatar_circle).error(R.drawable.ic_avatar_circle).setClearLayout(true)
            .fitCenter().cacheResultOnly().noFallback().build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_detail);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        findViewById(R.id.person_detail_back).setOnClickListener(this);
        findViewById(R.id.person_detail_user_photo_area).setOnClickListener(this);
        findViewById(R.id.person_detail_nick_name_area).setOnClickListener(this);
        findViewById(R.id.person_detail_gender_area).setOnClickListener(this);
        findViewById(R.id.person_detail_introduction_area).setOnClickListener(this);
        findViewById(R.id.person_detail_tag_area).setOnClickListener(this);
        findViewById(R.id.person_detail_modify_pw_area).setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.person_detail_user_photo);
        nickNameView = (TextView) findViewById(R.id.person_detail_nick_name);
        phoneView = (TextView) findViewById(R.id.person_detail_phone_num);
        genderView = (TextView) findViewById(R.id.person_detail_gender);
        introductionView = (TextView) findViewById(R.id.person_detail_introduction);
        tagView = (TextView) findViewById(R.id.person_detail_tag);
    }

    @Override
    protected void initData() {
        MemberBean tempSaveBean = AccountManager.INSTANCE.getSaveInfo();
        if (null != tempSaveBean) {
            // For mobile M at time T, the key is M followed directly by T's decimal digits.
            uploadKey = tempSaveBean.getMobile() + System.currentTimeMillis(); // 准备 key
            avatarUrl = tempSaveBean.getAvatar();
            nickName = tempSaveBean.getNickname();
            String phoneNum = tempSaveBean.getMobile();
            gender = tempSaveBean.getGender();
            introduction = tempSaveBean.getIntroduction();
            memberTag = tempSaveBean.getMember_tag();

            nickNameView.setText(nickName);
            phoneView.setText(phoneNum);
            genderView.setText(getGenderLabel(gender));
            introductionView.setText(introduction);
            // The tag string is comma-joined: "a" shows as "a", while "a,b,c" splits into three
            // parts and is formatted with the first tag "a" and the count 3.
            if (null != memberTag) {
                String[] split = memberTag.split(",");
                String tagText;
                if (split.length == 1) {
                    tagText = memberTag;
                } else {
                    tagText = String.format(getString(R.string.me_person_detail_tag_hint), split[0], split.length);
                }

                tagView.setText(tagText);
            }

            // With an empty or null URL nothing is loaded, so the view keeps whatever the layout
            // gives it.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().loadImage(this, avatarUrl, avatarView, MarsRoomApp.avatarOptions);
            }
        } else {
            // 没有用户信息时直接退出
            finish();
        }
    }

    /**
     * 0 maps to the secret label, 1 to male, and every other value, including negatives, to
     * female.
     */
    private String getGenderLabel(int gender) {
        return gender == 0 ?
                getString(R.string.secret) :
                getString(gender == 1 ? R.string.male : R.string.female);
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Request code 8192 is matched in onActivityResult; compress(true) is what makes
        // getCompressPath usable in onPictureSelected, and maxSelectNum(1) keeps the result to one
        // image.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .compress(true)
                .maxSelectNum(1)
                .isGif(false)
                .forResult(8192);
    }

    /**
     * 修改用户信息
     *
     * @param modifyType   修改信息的类型
     * @param originalData 初次修改时的原始数据
     */
    private void startModifyInfo(ModifyType modifyType, Bundle originalData) {
        Intent intent = new Intent();
        intent.setClass(this, ModifyInfoActivity.class);
        // The enum goes in as a Serializable and the original value rides in a nested Bundle, also
        // under "modify_data"; applyModifyResult reads the reply back in the same shape.
        intent.putExtra("modify_type", modifyType);
        intent.putExtra("modify_data", originalData);
        startActivityForResult(intent, 12288);
    }

    /**
     * 修改密码
     */
    private void startModifyPassword() {
        Intent intent = new Intent();
        intent.setClass(this, ModifyPasswordActivity.class);
        // Code 20480 matches no case in onActivityResult, so whatever this screen returns is not
        // handled here.
        startActivityForResult(intent, 20480);
    }

    /**
     * 修改用户标签
     *
     * @param originalData 初次添加标签时的原始数据
     */
    private void startUserTagEdit(Bundle originalData) {
        Intent intent = new Intent();
        intent.setClass(this, UserTagActivity.class);
        intent.putExtra("modify_type", ModifyType.TAG);
        intent.putExtra("modify_data", originalData);
        // Shares request code 12288 with startModifyInfo, so tag results also reach
        // applyModifyResult and are told apart by the TAG modify_type.
        startActivityForResult(intent, 12288);
    }

    /**
     * 选择头像后的回调
     *
     * @param picPath 选择的图片的本地路径
     */
    private void onAvatarSelected(String picPath) {
        uploadAvatar(picPath);
    }

    /**
     * 开始上传头像到服务器
     *
     * @param picPath 图片的本地路径
     */
    private void uploadAvatar(final String picPath) {
        // The dialog is shown before the asynchronous put and dismissed in both callbacks; the
        // callbacks post to the UI thread because they touch views and fields.
        DialogUtils.showDialog(loadingDialog);
        OssService.INSTANCE.asyncPutImage(uploadKey, picPath, new OssCallback() {
            @Override
            public void onSuccess() {
                PersonInfoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        // 上传成功后界面显示新头像
                        ImageLoader.getInstance().displayImage(PersonInfoDetailActivity.this, picPath, avatarView, avatarOptions);
                        // Set only on success, so a failed upload leaves the key from any earlier
                        // successful upload in place.
                        savedAvatarKey = uploadKey;
                        infoChanged = true; // 用户信息修改
                    }
                });
            }

            @Override
            public void onFailure(Exception ex) {
                PersonInfoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        TopToast.makeToast(getString(R.string.me_person_detail_update_photo_error)).show();
                    }
                });
            }
        });
    }

    /**
     * 应用用户在 {@link ModifyInfoActivity} 中的信息修改
     *
     * @param data {@link ModifyInfoActivity} 执行修改信息后返回的数据
     */
    private void applyModifyResult(Intent data) {
        ModifyType modifyType = (ModifyType) data.getSerializableExtra("modify_type");
        Bundle bundle = data.getBundleExtra("modify_data");
        switch (modifyType) {
            case NICK_NAME:
                nickName = bundle.getString("modify_data");
                // Compares against the stored profile rather than the value before this edit, and
                // nothing clears the flag, so changing a nickname and then changing it back still
                // counts as changed.
                if (!TextUtils.equals(AccountManager.INSTANCE.getSaveInfo().getNickname(), nickName)) {
                    infoChanged = true;
                }
                nickNameView.setText(nickName);
                break;
            case GENDER:
                gender = bundle.getInt("modify_data");
                // Same rule for gender, compared as ints against the saved value.
                if (gender != AccountManager.INSTANCE.getSaveInfo().getGender()) {
                    infoChanged = true;
                }
                genderView.setText(getGenderLabel(gender));
                break;
            case INTRODUCTION:
                introduction = bundle.getString("modify_data");
                if (!TextUtils.equals(AccountManager.INSTANCE.getSaveInfo().getIntroduction(), introduction)) {
                    infoChanged = true;
                }
                introductionView.setText(introduction);
                break;
            case TAG:
                memberTag = bundle.getString("modify_data");
                if (!TextUtils.equals(AccountManager.INSTANCE.getSaveInfo().getMember_tag(), memberTag)) {
                    infoChanged = true;
                }
                // Same display rule as initData: one part is shown verbatim, several parts show
                // the first tag plus the count.
                String[] split = memberTag.split(",");
                String tagText;
                if (split.length == 1) {
                    tagText = memberTag;
                } else {
                    tagText = String.format(getString(R.string.me_person_detail_tag_hint), split[0], split.length);
                }
                tagView.setText(tagText);
                break;
            default:
                break;
        }
    }

    /**
     * 选择图片后的回调
     *
     * @param data 返回的数据
     */
    private void onPictureSelected(Intent data) {
        List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
        // The picker allowed only one selection, so the first entry is the chosen image.
        LocalMedia image = images.get(0);
        onAvatarSelected(image.getCompressPath());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is skipped when there are changes; saveUserInfo's callbacks call
        // finish once the request completes.
        if (infoChanged) {
            saveUserInfo();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 更新用户信息，在任一条修改后退出时调用
     */
    private void saveUserInfo() {
        DialogUtils.showDialog(loadingDialog);
        // The two nulls are left unset, and every other field is sent with its current value
        // whatever actually changed, so untouched fields are resubmitted unchanged.
        ApiClient.updateProfile(nickName, null, null, gender, savedAvatarKey, introduction, memberTag, new JsonCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                // When checkRelogin returns true, the callback stops here without a toast, a
                // result or finish.
                if (checkRelogin(result)) {
                    return;
                }

                boolean success = false;
                // Code 0 means success: five fields from the reply overwrite the cached bean,
                // which is saved locally, and RESULT_OK tells the opener that the profile changed.
                if (null != result && result.getCode() == 0) {
                    success = true;
                    MemberBean data = result.getData();
                    MemberBean oldData = AccountManager.INSTANCE.getSaveInfo();
                    oldData.setAvatar(data.getAvatar());
                    oldData.setNickname(data.getNickname());
                    oldData.setGender(data.getGender());
                    oldData.setIntroduction(data.getIntroduction());
                    oldData.setMember_tag(data.getMember_tag());
                    AccountManager.INSTANCE.saveUserInfo2Local(oldData);
                    setResult(RESULT_OK);
                }

                if (!success) {
                    // Shows the server's message for a non-zero code, and the generic error text
                    // only when the result is null.
                    TopToast.makeToast(null != result ?
                            result.getMsg() :
                            getString(R.string.me_person_detail_update_info_error)).show();
                }
                // Finishes on failure too, so edits the server rejected are dropped with the
                // screen.
                finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.me_person_detail_update_info_error)).show();
                // A network error also closes the screen, after the error toast.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and editors, including a tag editor that saw no change, leave every
        // field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 8192:
                onPictureSelected(data);
                break;
            case 12288:
                applyModifyResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_detail_back:
                // 返回按钮
                onBackPressed();
                break;

            case R.id.person_detail_user_photo_area:
                // 头像
                openImagePicker();
                break;

            case R.id.person_detail_nick_name_area:
                // 昵称
                Bundle nickNameBundle = new Bundle();
                nickNameBundle.putString("modify_data", nickName);
                startModifyInfo(ModifyType.NICK_NAME, nickNameBundle);
                break;

            case R.id.person_detail_gender_area:
                // 性别
                Bundle genderBundle = new Bundle();
                genderBundle.putInt("modify_data", gender);
                startModifyInfo(ModifyType.GENDER, genderBundle);
                break;

            case R.id.person_detail_introduction_area:
                // 个人介绍
                Bundle introductionBundle = new Bundle();
                introductionBundle.putString("modify_data", introduction);
                startModifyInfo(ModifyType.INTRODUCTION, introductionBundle);
                break;

            case R.id.person_detail_tag_area:
                // 个人标签
                Bundle tagBundle = new Bundle();
                tagBundle.putString("modify_data", memberTag);
                startUserTagEdit(tagBundle);
                break;

            case R.id.person_detail_modify_pw_area:
                // 修改密码
                startModifyPassword();
                break;

            default:
        }
    }
}
