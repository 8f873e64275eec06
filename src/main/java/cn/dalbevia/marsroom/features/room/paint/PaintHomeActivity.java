/*
 * The home screen of the paint feature, with three tappable areas: back closes the screen, the
 * file area opens the scan screen and the help area opens a web page. Opening the scanner first
 * checks the camera permission. If it is granted the scanner starts at once; otherwise the
 * permission is requested with code 2 and onRequestPermissionsResult carries on from there. After
 * a refusal the system will no longer prompt for, a dialog offers the app's settings page, and
 * either button closes this screen.
 */
package cn.dalbevia.marsroom.features.room.paint;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.common.web.WebViewActivity;
import cn.dalbevia.marsroom.features.zxing.ScanActivity;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class PaintHomeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_home);
        // This runs after setContentView because initView looks up views in the layout that call
        // inflates.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.paint_home_back).setOnClickListener(this);
        findViewById(R.id.paint_my_file_area).setOnClickListener(this);
        findViewById(R.id.paint_use_help_area).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paint_home_back:
                finish();
                break;
            case R.id.paint_my_file_area:
                openScanner();
                break;
            case R.id.paint_use_help_area:
                openHelpPage();
                break;
        }
    }

    private void openScanner() {
        // onRequestPermissionsResult checks for this same literal 2, so the two values must be
        // changed together.
        int requestCode = 2;
        ArrayList<String> permissions = new ArrayList<>();
        // addIfPermissionMissing returns true and adds to the list only when the camera permission
        // is not granted, so the request asks for the camera permission and nothing else.
        if (!addIfPermissionMissing(Manifest.permission.CAMERA, permissions)) {
            Intent scan = new Intent();
            scan.setClass(this, ScanActivity.class);
            startActivity(scan);
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // Android delivers empty result arrays when the request is cancelled. Nothing happens
            // in that case, and the user can tap again.
            if (grantResults.length <= 0) {
                return;
            }
            // The camera's slot is looked up by name instead of being assumed to be 0. A result
            // array that does not contain the camera entry also starts the scanner.
            final int index = findCameraPermissionIndex(permissions);
            if (index < 0 || grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                Intent scan = new Intent();
                scan.setClass(this,ScanActivity.class);
                startActivity(scan);
            } else {
                // Permanently denied: offer to open the app's settings page
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    // After a refusal, shouldShowRequestPermissionRationale returns false only
                    // when the user chose not to be asked again, so only then does the settings
                    // dialog appear. A plain refusal leaves the screen as it is.
                    DialogUtils.showDialog(DialogUtils.createMaterialDialog(this, null,
                            getString(R.string.storage_permission_tip),
                            getString(R.string.done), getString(R.string.cancel), true, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (which == DialogAction.POSITIVE) {
                                        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package: scheme with this app's own package name
                                        // opens this app's details page in the system settings.
                                        settingIntent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(settingIntent);
                                        // Both buttons finish this screen, so coming back from the
                                        // settings page returns to the screen that was open before
                                        // this one.
                                        finish();
                                    } else {
                                        finish();
                                    }
                                }
                            }));
                }
            }
        }
    }

    private boolean addIfPermissionMissing(String permission, ArrayList<String> list) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the first camera entry, or -1 for an empty array or when there is no
     * match; for example, [STORAGE, CAMERA] gives 1.
     */
    private int findCameraPermissionIndex(String[] permissions) {
        int size = permissions.length;
        if (size <= 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < permissions.length; i++) {
            String per = permissions[i];
            if (TextUtils.equals(Manifest.permission.CAMERA, per)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void openHelpPage() {
        Intent webView = new Intent();
        webView.setClass(PaintHomeActivity.this, WebViewActivity.class);
        // The help page address is passed as an extra under the key "user_type", and
        // WebViewActivity has to read that key to get it.
        webView.putExtra("user_type", "http://app.example/front/page/print");
        startActivity(webView);
    }
}
