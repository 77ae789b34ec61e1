/*
 * Observer for profile-update requests. A status code of 0 shows a success toast and posts
 * UpdateInfoEvent so listening screens reload. Any other status shows the server's message, and a
 * request error shows a generic failure.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.Disposable;

/**
 * 修改资料的结果：成功时通知其他页面刷新资料，失败时提示
 */
public class UpdateInfoObserver extends BaseObserver<String> {

    @Override
    public void onResponse(BaseResult<String> result, String data, Disposable disposable) {
        // A missing status counts as a failure and shows the generic text instead of a server
        // message.
        if (result.result.status != null && result.result.status.code == 0) {
            ToastUtil.showMessage("修改成功");
            EventBus.getDefault().post(new UpdateInfoEvent());
        } else {
            ToastUtil.showMessage(result.result.status == null ? "修改失败" : result.result.status.msg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        ToastUtil.showMessage("修改失败");
    }
}
