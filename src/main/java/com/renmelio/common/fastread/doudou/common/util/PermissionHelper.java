/*
 * Runs the permission flow for one activity, one permission at a time. applyPermissions requests
 * the first missing permission, the activity's results come back here, and each grant moves on to
 * the next model until none is missing. The model array, the listener and the activity are kept
 * across calls. Models and listener must be set before applyPermissions, and each model needs its
 * own requestCode, because results are matched back by that code.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Asks for the given permissions one after another. A refusal shows the permission's
 * explanation with the choice to ask again (or open the app's settings once the system no longer
 * asks) or to leave. When every permission is held, onAfterApplyAllPermission runs.
 * The activity hands its onRequestPermissionsResult and onActivityResult calls on to this helper.
 */
public class PermissionHelper {
    private static final int REQUEST_OPEN_SETTINGS = 0;

    private final Activity mActivity;
    /**
     * Starts empty, so applyPermissions before any models are set reports at once that every
     * permission is held.
     */
    private PermissionModel[] mPermissionModels = new PermissionModel[0];
    private OnApplyPermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setPermissionModels(PermissionModel[] permissionModels) {
        mPermissionModels = permissionModels == null ? new PermissionModel[0] : permissionModels;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mListener = listener;
    }

    public void applyPermissions() {
        // Array order decides the order of requests: with A granted and B and C missing, only B is
        // requested now, and C waits for B's result.
        for (PermissionModel model : mPermissionModels) {
            if (!isGranted(model.permission)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{model.permission}, model.requestCode);
                return;
            }
        }
        if (mListener != null) {
            mListener.onAfterApplyAllPermission();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionModel model = findModel(requestCode);
        if (model == null) {
            return;
        }
        // Each request carries one permission, so only the first result is read; an empty result
        // array counts as a refusal.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mListener != null) {
                mListener.onApplyOnPermission(requestCode);
            }
            applyPermissions();
            return;
        }
        // No dialog is built for an activity that is already finishing.
        if (mActivity.isFinishing()) {
            return;
        }
        // This is true after a plain refusal, so asking again can still bring up the system
        // prompt. It is false once the system no longer prompts, and the user is then sent to
        // settings instead. Back and outside touches do not close either dialog, and the negative
        // button of each finishes the activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, model.permission)) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(model.name + "权限")
                    .setMessage(model.explain)
                    .setCancelable(false)
                    .setPositiveButton("重新申请", (dialog, which) ->
                            ActivityCompat.requestPermissions(mActivity, new String[]{model.permission}, model.requestCode))
                    .setNegativeButton("取消", (dialog, which) -> mActivity.finish())
                    .show();
        } else {
            new AlertDialog.Builder(mActivity)
                    .setTitle(model.name + "权限")
                    .setMessage(model.explain + "，请在设置中打开" + model.name + "权限。")
                    .setCancelable(false)
                    .setPositiveButton("去设置", (dialog, which) -> openAppSettings())
                    .setNegativeButton("取消", (dialog, which) -> mActivity.finish())
                    .show();
        }
    }

    /**
     * Back from the settings screen: the permissions are checked again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the permissions are checked again, which either asks for the
        // next missing one or reports completion.
        if (requestCode != REQUEST_OPEN_SETTINGS) {
            return;
        }
        applyPermissions();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        try {
            mActivity.startActivityForResult(intent, REQUEST_OPEN_SETTINGS);
        } catch (Exception e) {
            // When no screen handles the settings intent, the activity is closed.
            mActivity.finish();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionModel findModel(int requestCode) {
        for (PermissionModel model : mPermissionModels) {
            if (model.requestCode == requestCode) {
                return model;
            }
        }
        return null;
    }

    public static class PermissionModel {
        public String name;
        public String permission;
        public String explain;
        public int requestCode;

        public PermissionModel(String name, String permission, String explain, int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
    }

    public interface OnApplyPermissionListener {
        void onApplyOnPermission(int requestCode);

        void onAfterApplyAllPermission();
    }
}
