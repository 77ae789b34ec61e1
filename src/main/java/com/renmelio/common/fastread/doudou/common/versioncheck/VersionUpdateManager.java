/*
 * Asks the server whether a newer app build exists and, if so, gives the AllenVersionChecker
 * library the download URL and text, plus custom prompt and progress dialogs. checkVersionFromNet
 * builds the request URL from the host setting and the fields of VersionUpdateParams. The library
 * returns the raw response to a callback, which parses it with Gson, compares upgrade_number with
 * the installed version code and returns UIData only when an update is due. A listener set through
 * setUpdateOnClickListener is held weakly on the shared instance and is told when an update is
 * found.
 */
package com.renmelio.common.fastread.doudou.common.versioncheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.google.gson.Gson;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.host.HostConfig;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.lang.ref.WeakReference;

public class VersionUpdateManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static VersionUpdateManager sVersionUpdateManager;

    /**
     * Held weakly so that the manager does not keep the listener reachable by itself;
     * clearReference empties it.
     */
    private WeakReference<IVersionUpdate> mIVersionUpdateReference;

    public static VersionUpdateManager getInstance() {
        if (sVersionUpdateManager == null) {
            sVersionUpdateManager = new VersionUpdateManager();
        }
        return sVersionUpdateManager;
    }

    /**
     * isBack becomes isBackGround, so a background check runs only on Wi-Fi and downloads
     * silently; the "already latest" toast is never shown from this path.
     */
    public void checkVersion(Activity activity, boolean isBack) {
        checkVersionFromNet(activity, isBack, false);
    }

    public void setUpdateOnClickListener(IVersionUpdate iCancelUpdate) {
        mIVersionUpdateReference = new WeakReference<>(iCancelUpdate);
    }

    /**
     * 判断是否更新
     */
    public static boolean isCanUpdateFromNet(Context context, String versionCode) {
        if (TextUtils.isEmpty(versionCode)) {
            return false;
        }
        // parseInt throws NumberFormatException on non-numeric text, and nothing here catches it;
        // for example, installed 12 and server " 13 " trims to 13, and 12 < 13 gives true.
        int result = Integer.parseInt(versionCode.trim());
        return Utils.getVersionCode(context) < result;
    }

    public void clearReference() {
        if (mIVersionUpdateReference != null) {
            mIVersionUpdateReference.clear();
        }
    }

    public void checkVersionFromNet(Context context, boolean isBackGround, boolean isShowTip) {
        // Background checks stop here when there is no Wi-Fi; foreground checks go ahead on any
        // network.
        if (isBackGround && !NetUtils.isWifiConnected(context)) {
            return;
        }
        // While the library's service is still alive from an earlier check or download, only a
        // toast is shown and no new request is made.
        if (VersionService.isServiceAlive) {
            ToastUtil.showStaticMessage("正在处理更新,请稍后...");
            return;
        }
        // The params object is turned into JSON, then into a map, and the map is attached to the
        // check endpoint by Utils.linkUrl.
        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(Utils.linkUrl(HostConfig.host + "app/version/check", JsonUtils.jsonStrToMap(new VersionUpdateParams().toJsonStr())))
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        VersionInfoBean bean = null;
                        // When parsing fails, bean stays null and is handled the same as a
                        // response with no data.
                        try {
                            bean = new Gson().fromJson(result, VersionInfoBean.class);
                        } catch (Exception e) {
                        }
                        if (bean != null && bean.result != null && bean.result.data != null && !TextUtils
                                .isEmpty(bean.result.data.upgrade_number)) {
                            boolean isShouldUpdate = isCanUpdateFromNet(context, bean.result.data.upgrade_number);
                            if (!isShouldUpdate) {
                                if (isShowTip) {
                                    ToastUtil.showStaticMessage("已经是最新版本了");
                                }
                                // No UIData is returned, so no update is offered.
                                return null;
                            }

                            // The listener is called only once an update is known to be due, so
                            // its argument is always true here.
                            if (mIVersionUpdateReference != null && mIVersionUpdateReference.get() != null) {
                                mIVersionUpdateReference.get().onCallBack(true);
                            }

                            // The title is fixed; the description filled in here is the text that
                            // createVersionDialog shows.
                            return UIData.create().setDownloadUrl(bean.result.data.upgrade_download_url).setTitle("版本升级")
                                    .setContent(bean.result.data.upgrade_desc);
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {

                    }
                })
                .setCustomVersionDialogListener(createVersionDialog())
                .setCustomDownloadingDialogListener(createDownLoadingDialog())
                .setSilentDownload(isBackGround)
                .setShowNotification(true)
                .executeMission(context);

    }


    private CustomVersionDialogListener createVersionDialog() {
        // The prompt can be closed by touching outside it or with the close button; both cancel
        // it.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_update_layout);
            TextView textView = baseDialog.findViewById(R.id.desc);
            textView.setText(versionBundle.getContent());
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.findViewById(R.id.close).setOnClickListener(v -> {
                baseDialog.cancel();
            });
            return baseDialog;
        };
    }


    private CustomDownloadingDialogListener createDownLoadingDialog() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // Outside touches are ignored here, so the close button is the only way to dismiss
                // the download dialog.
                BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_down_loading_layout);
                baseDialog.setCanceledOnTouchOutside(false);
                SeekBar seekBar = baseDialog.findViewById(R.id.sb);
                // A maximum of 100 matches progress as a percentage, which updateUI also prints
                // with "%".
                seekBar.setMax(100);
                seekBar.setClickable(false);
                // The seek bar is made non-interactive so that it only shows progress.
                seekBar.setEnabled(false);
                seekBar.setSelected(false);
                seekBar.setFocusable(false);
                baseDialog.findViewById(R.id.close).setOnClickListener(v -> {
                    baseDialog.cancel();
                });
                return baseDialog;
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // The dialog passed in comes from getCustomDownloadingDialog, so its layout must
                // contain tvPercentage and sb.
                TextView textView = dialog.findViewById(R.id.tvPercentage);
                SeekBar seekBar = dialog.findViewById(R.id.sb);
                seekBar.setProgress(progress);
                textView.setText(progress + "%");
            }
        };
    }

    public interface IVersionUpdate {
        void onCallBack(boolean isUpdate);
    }
}
