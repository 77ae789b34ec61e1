/*
 * Shows a title-less page that asks the reader to pick a gender preference and sends the choice
 * through PersonCenterService.modifySex. Each of the three buttons maps to a code string, and both
 * an answer and an error close the page. An answer that carries data stores the returned sex in
 * MMKVUserManager and posts UpdateInfoEvent so other screens can refresh. The isBack extra, set
 * through actionStart, decides whether key presses are swallowed while the page is open.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/personal/preferences")
public class ReadPreferencesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 为 true 时拦截按键，不允许返回
     */
    private boolean mIsBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_preferences);
        mIsBack = getIntent().getBooleanExtra("isBack", false);
        DisplayUtils.setOnClickListener(this, this, R.id.sex_boy, R.id.sex_gril, R.id.sex_skip);
        hideTitlebar();
    }

    @Override
    public void onClick(View view) {
        // The mapping is boy to 1 and girl to 2. The default is 0, and skip sends the same 0, so
        // skip and an unmatched id behave alike.
        String sex = "0";
        int id = view.getId();
        if (id == R.id.sex_boy) {
            sex = "1";
        } else if (id == R.id.sex_gril) {
            sex = "2";
        } else if (id == R.id.sex_skip) {
            sex = "0";
        }
        modifySex(sex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When mIsBack is true, every key press, not only back, is reported as handled and skips
        // default handling; otherwise the base class decides.
        return mIsBack || super.onKeyDown(keyCode, event);
    }

    /**
     * The page closes once the request answers, so the answer is not dropped with the page.
     */
    private void modifySex(String sex) {
        RetrofitHelper.getInstance().createService(PersonCenterService.class).modifySex(sex).
                compose(asyncRequest())
                .subscribe(new BaseObserver<UserBean>() {
                    @Override
                    public void onResponse(BaseResult<UserBean> bean, UserBean data, Disposable d) {
                        Log.d("modifySex", "onResponse  " + bean.result.status.msg);
                        // Null data still closes the page but leaves the stored sex unchanged and
                        // posts no event.
                        if (data != null) {
                            MMKVUserManager.getInstance().setLoginSex(data.sex);
                            EventBus.getDefault().post(new UpdateInfoEvent());
                        }
                        finish();
                    }
                    @Override
                    public void onError(int code, String msg) {
                        // The base observer's own error handling runs first; the page then closes
                        // anyway, so there is no retry.
                        super.onError(code, msg);
                        Log.d("modifySex", "onError  " + msg);
                        finish();
                    }
                });
    }

    public static void actionStart(Context context, boolean isBack) {
        Intent intent = new Intent(context, ReadPreferencesActivity.class);
        // This key must match the one read in onCreate.
        intent.putExtra("isBack", isBack);
        context.startActivity(intent);
    }
}
