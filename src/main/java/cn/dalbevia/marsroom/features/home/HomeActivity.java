/*
 * Main screen with four bottom tabs (community, room, message, me) and an open-door button that
 * starts a QR scanner. onCreate sets up push first, then finds the tab views, then builds the
 * fragments; initData needs the icons and labels from initView because it calls updateTabs. Tab
 * clicks set selectedId, recolour every tab through updateTabs and swap fragments with
 * switchFragment, which keeps the visible one in currentFragment. The scanner opens once the
 * camera permission is held; otherwise the permission is requested with code 2, and the result
 * handler either opens the scanner or, after a permanent denial, offers the app settings.
 */
package cn.dalbevia.marsroom.features.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.home.community.CommunityFragment;
import cn.dalbevia.marsroom.features.home.me.MeFragment;
import cn.dalbevia.marsroom.features.home.message.MessageFragment;
import cn.dalbevia.marsroom.features.home.room.RoomFragment;
import cn.dalbevia.marsroom.features.zxing.ScanActivity;
import cn.dalbevia.marsroom.push.MarsRoomPushReceiver;
import cn.dalbevia.marsroom.push.MarsRoomPushService;
import cn.dalbevia.marsroom.push.NotificationProvider;
import cn.dalbevia.marsroom.router.RouterManager;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView communityIcon;
    private ImageView roomIcon;
    private ImageView messageIcon;
    private ImageView meIcon;

    private TextView communityLabel;
    private TextView roomLabel;
    private TextView messageLabel;
    private TextView meLabel;

    /**
     * Each tab fragment is created once in initData and kept, so switching tabs hides and shows
     * the same instances.
     */
    private Fragment communityFragment, roomFragment, meFragment, messageFragment;

    private FragmentManager fragmentManager;

    /**
     * The fragment currently visible in home_content; switchFragment compares against it to skip a
     * switch to itself.
     */
    private Fragment currentFragment;

    /**
     * Starts on the community tab, matching the fragment that initData adds first.
     */
    private int selectedId = R.id.home_community;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initPush();

        initView();

        initData();
    }

    /**
     * Notification channels are set up before the push service starts. Both push calls take the
     * application context rather than this activity.
     */
    private void initPush(){

        NotificationProvider.INSTANCE.initChannels(this);

        PushManager.getInstance().initialize(this.getApplicationContext(), MarsRoomPushService.class);

        // 注册 PushIntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MarsRoomPushReceiver.class);
    }

    @Override
    protected void initView() {

        findViewById(R.id.home_community).setOnClickListener(this);
        findViewById(R.id.home_me).setOnClickListener(this);
        findViewById(R.id.home_message).setOnClickListener(this);
        findViewById(R.id.home_room).setOnClickListener(this);
        findViewById(R.id.home_open_door).setOnClickListener(this);

        communityIcon = (ImageView) findViewById(R.id.home_community_image);
        roomIcon = (ImageView) findViewById(R.id.home_room_image);
        messageIcon = (ImageView) findViewById(R.id.home_message_image);
        meIcon = (ImageView) findViewById(R.id.home_me_image);

        communityLabel = (TextView) findViewById(R.id.home_community_title);
        roomLabel = (TextView) findViewById(R.id.home_room_title);
        messageLabel = (TextView) findViewById(R.id.home_message_title);
        meLabel = (TextView) findViewById(R.id.home_me_title);
    }

    @Override
    protected void initData() {

        communityFragment = new CommunityFragment();
        roomFragment = new RoomFragment();
        meFragment = new MeFragment();
        messageFragment = new MessageFragment();

        fragmentManager = getSupportFragmentManager();

        // After a recreation the saved fragments come back; they are removed at once, before they
        // make their views, so only the fragments above are ever shown.
        FragmentTransaction restoredFragments = fragmentManager.beginTransaction();
        for (Fragment restored : fragmentManager.getFragments()) {
            restoredFragments.remove(restored);
        }
        restoredFragments.commitNow();

        // The first tab is added directly rather than through switchFragment, because
        // currentFragment is still null here and switchFragment would call isAdded on it.
        fragmentManager.beginTransaction().add(R.id.home_content, communityFragment).commit();

        currentFragment = communityFragment;

        updateTabs(selectedId);

        RouterManager.INSTANCE.startRouter(this);
    }

    @Override
    public void onClick(View v) {

        // The open-door id does not return here: it also becomes selectedId. Neither updateTabs
        // nor the switch below has a case for it, so the tabs and fragment stay as they were, and
        // the next tab tap always counts as a change.
        if(v.getId() == R.id.home_open_door){

            launchScanner();
        }

        // Tapping the tab that is already shown does nothing.
        if(selectedId == v.getId())return;

        selectedId = v.getId();

        updateTabs(selectedId);

        switch(selectedId){

            case R.id.home_community:

                switchFragment(currentFragment, communityFragment);
                break;

            case R.id.home_room:

                switchFragment(currentFragment, roomFragment);
                break;

            case R.id.home_message:

                switchFragment(currentFragment, messageFragment);
                break;

            case R.id.home_me:

                switchFragment(currentFragment, meFragment);
                break;

        }
    }

    private void launchScanner(){

        ArrayList<String> permissions = new ArrayList<>();

        // checkAndCollectPermission returns true when the permission is missing, so this branch
        // starts the scanner directly when the camera is already granted.
        if (!checkAndCollectPermission(Manifest.permission.CAMERA, permissions)) {

            Intent intent = new Intent();
            intent.setClass(this, ScanActivity.class);
            startActivity(intent);

        } else {

            // Request code 2 is the value onRequestPermissionsResult checks for this camera
            // request.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {

            // Empty result arrays come back when the request was cancelled; nothing happens, and
            // the user can tap again.
            if (grantResults.length <= 0) {

                // 无授权结果
            } else {
                int index = indexOfCameraPermission(permissions);

                // If CAMERA is not among the returned names, the scanner opens anyway; otherwise
                // it opens only when that entry was granted.
                if(index < 0 || (grantResults[index] == PackageManager.PERMISSION_GRANTED)){

                    Intent intent = new Intent();
                    intent.setClass(this, ScanActivity.class);
                    startActivity(intent);

                }else{

                    // 不再询问
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                        // A denial whose rationale is no longer to be shown leaves the settings
                        // page as the only way forward. A plain denial shows nothing and the
                        // activity stays open.
                        DialogUtils.showDialog(DialogUtils.createMaterialDialog(this, null, getString(R.string.storage_permission_tip), getString(R.string.done), getString(R.string.cancel), true, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Either button finishes this activity. The positive one first
                                // opens the system details page for this package, addressed by a
                                // package: URI.
                                if (which == DialogAction.POSITIVE) {

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);

                                    finish();

                                } else {
                                    // 点击取消退出应用
                                    finish();
                                }
                            }
                        }));
                    }
                }
            }
        }
    }

    /**
     * Linear search for CAMERA in the returned names. Returns -1 when the array is empty or has no
     * such entry, and the first match if the name appears twice.
     */
    private int indexOfCameraPermission(@NonNull String[] permissions){

        if(permissions.length <= 0)return -1;

        for(int i=0; i<permissions.length; i++){

            if(TextUtils.equals(Manifest.permission.CAMERA, permissions[i])){

                return i;
            }
        }

        return -1;
    }

    /**
     * Adds the permission to list and returns true only when it is not yet granted; a granted
     * permission leaves list unchanged and returns false.
     */
    private boolean checkAndCollectPermission(@NonNull String permission, ArrayList<String> list){

        if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){

            list.add(permission);
            return true;
        }

        return false;
    }

    /**
     * Each fragment is added to home_content once, on its first visit, and after that is only
     * hidden or shown, so its view and state survive tab changes. from is hidden only if it is
     * attached, and nothing runs when to is already current.
     */
    private void switchFragment(Fragment from, Fragment to){

        if(currentFragment != to) {

            currentFragment = to;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if(from.isAdded()){

                fragmentTransaction.hide(from);
            }
            if(!to.isAdded()){

                fragmentTransaction.add(R.id.home_content, to).commit();
            }else {

                fragmentTransaction.show(to).commit();
            }
        }
    }

    /**
     * Each of the four cases gives exactly one icon and label the primary colour and the other
     * three the disabled colour. Any other id, such as the open-door button, changes nothing.
     */
    private void updateTabs(int selectedId){

        switch(selectedId){

            case R.id.home_community:

                setTabIcon(communityIcon, R.drawable.ic_home_community, true);
                setTabIcon(roomIcon, R.drawable.ic_home_room, false);
                setTabIcon(meIcon, R.drawable.ic_home_me, false);
                setTabIcon(messageIcon, R.drawable.ic_home_message, false);

                communityLabel.setTextColor(getResources().getColor(R.color.color_app_text_primary));
                messageLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                meLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                roomLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                break;

            case R.id.home_room:

                setTabIcon(communityIcon, R.drawable.ic_home_community, false);
                setTabIcon(roomIcon, R.drawable.ic_home_room, true);
                setTabIcon(meIcon, R.drawable.ic_home_me, false);
                setTabIcon(messageIcon, R.drawable.ic_home_message, false);

                communityLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                messageLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                meLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                roomLabel.setTextColor(getResources().getColor(R.color.color_app_text_primary));
                break;

            case R.id.home_message:

                setTabIcon(communityIcon, R.drawable.ic_home_community, false);
                setTabIcon(roomIcon, R.drawable.ic_home_room, false);
                setTabIcon(meIcon, R.drawable.ic_home_me, false);
                setTabIcon(messageIcon, R.drawable.ic_home_message, true);

                communityLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                messageLabel.setTextColor(getResources().getColor(R.color.color_app_text_primary));
                meLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                roomLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                break;

            case R.id.home_me:

                setTabIcon(communityIcon, R.drawable.ic_home_community, false);
                setTabIcon(roomIcon, R.drawable.ic_home_room, false);
                setTabIcon(meIcon, R.drawable.ic_home_me, true);
                setTabIcon(messageIcon, R.drawable.ic_home_message, false);

                communityLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                messageLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                meLabel.setTextColor(getResources().getColor(R.color.color_app_text_primary));
                roomLabel.setTextColor(getResources().getColor(R.color.color_app_text_disable));
                break;
        }
    }

    /**
     * Builds a new vector drawable from the resource on every call and tints the whole drawable.
     * If create returns null, the image view keeps its old drawable.
     */
    private void setTabIcon(ImageView imageView, @DrawableRes int iconId, boolean selected){

        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(getResources(), iconId, getTheme());

        if(drawableCompat != null){

            drawableCompat.setTint(getResources().getColor(selected ? R.color.color_app_text_primary : R.color.color_app_text_disable));

            imageView.setImageDrawable(drawableCompat);
        }
    }
}
