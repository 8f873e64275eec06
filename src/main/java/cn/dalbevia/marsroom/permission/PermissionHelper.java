/*
 * Reports which of the scanner's run-time permissions the app still lacks, currently the camera
 * alone, through one shared instance.
 */
package cn.dalbevia.marsroom.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks the run-time permissions the scanner needs.
 */
public class PermissionHelper {

    private static final PermissionHelper INSTANCE = new PermissionHelper();

    /**
     * Every entry here is checked by getDeniedPermissions, so adding one extends the check with no
     * other change.
     */
    private static final String[] SCAN_PERMISSIONS = {Manifest.permission.CAMERA};

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The scanner's permissions not yet granted, or null when all are granted.
     */
    public String[] getDeniedPermissions(Context context) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : SCAN_PERMISSIONS) {
            // Any result other than PERMISSION_GRANTED counts as missing, and missing entries keep
            // the order of SCAN_PERMISSIONS.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.isEmpty() ? null : denied.toArray(new String[denied.size()]);
    }
}
