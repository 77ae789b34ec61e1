/*
 * Withdrawal screen: the user picks one of four fixed amounts and a bound payout account, then
 * submits an apply request. The starting balance and bind flags come from intent extras, but
 * onResume and each successful withdrawal replace them with the server's user info. showAccount
 * then redraws the balance, enables only the bound account buttons and keeps a valid account
 * checked. The record list is a local list shared with the adapter, and loadRecords refills it in
 * place.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.adapter.EncashRecordAdapter;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData;
import com.renmelio.personal.fastread.doudou.module.personal.bean.WithdrawResult;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;

/**
 * 提现：选择金额和已绑定的提现账号，提交提现申请，下面是提现记录。
 * 入参 count 零钱余额(分)，alipay / wechat 是否已绑定对应的提现账号。
 */
@Route(path = "/personal/enchashment")
public class EnchashmentActivity extends BaseActivity {
    /**
     * 可选的提现金额(分)，第一档就是最低提现金额
     */
    private static final int[] AMOUNTS = {100, 500, 1000, 5000};

    /**
     * Balance in cents; it is 0 when the count extra is missing.
     */
    private int mBalance;
    /**
     * Whether the mAlipay account is bound; starts from the intent extra and is later replaced by
     * the server's bind info.
     */
    private boolean mAlipay;
    private boolean mWechat;
    /**
     * Chosen amount in cents. It starts at the lowest tier and then follows the tag of the checked
     * radio button.
     */
    private int mAmount = AMOUNTS[0];
    private TextView mBalanceView;
    private RadioGroup mAccountGroup;
    /**
     * The adapter reads this list directly. It is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing current data.
     */
    private final List<EncashRecordInfo> mRecords = new ArrayList<>();
    private EncashRecordAdapter mAdapter;
    private final PersonCenterService mService = RetrofitHelper.getInstance().createService(PersonCenterService.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("提现");
        setContentView(R.layout.activity_enchashment);
        mBalance = getIntent().getIntExtra("count", 0);
        mAlipay = getIntent().getBooleanExtra("alipay", false);
        mWechat = getIntent().getBooleanExtra("wechat", false);
        mBalanceView = findViewById(R.id.encash_balance);
        mAccountGroup = findViewById(R.id.encash_account);

        RadioGroup amounts = findViewById(R.id.encash_amounts);
        // One radio button per tier, with the amount in cents stored as its tag; for example 500
        // is labelled 5元.
        for (int cents : AMOUNTS) {
            RadioButton button = new RadioButton(this);
            button.setText(yuan(cents) + "元");
            button.setTag(cents);
            amounts.addView(button);
        }
        // The tag is read back as an Integer and unboxed, so every child of this group must carry
        // an int tag.
        amounts.setOnCheckedChangeListener((group, checkedId) -> mAmount = (int) group.findViewById(checkedId).getTag());
        // The listener is registered before this check so that checking the first button fires it
        // and keeps mAmount in step with the UI.
        amounts.check(amounts.getChildAt(0).getId());

        findViewById(R.id.encash_bind_tip).setOnClickListener(v -> ARouterUtils.toActivity("/personal/bind_account"));
        findViewById(R.id.encash_submit).setOnClickListener(v -> withdraw());

        mAdapter = new EncashRecordAdapter(this, mRecords);
        mAdapter.setNoMoreDataDesc("");
        RecyclerViewHelper.initRecyclerViewV(this, (RecyclerView) findViewById(R.id.recyler_view), false, mAdapter);
        // Fills the screen from the intent values right away, before the server's user info
        // arrives.
        showAccount();
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从绑定页回来或提现之后，余额和绑定状态以服务器为准
        loadUserInfo();
    }

    private void showAccount() {
        // Cents are shown as yuan with two decimals: 1234 gives 12.34, and 100 gives 1.00.
        mBalanceView.setText("零钱余额：" + new DecimalFormat("0.00").format(mBalance / 100.0) + "元");
        findViewById(R.id.encash_alipay).setEnabled(mAlipay);
        findViewById(R.id.encash_wechat).setEnabled(mWechat);
        // The current check is kept only if that account is still bound. Otherwise the mAlipay
        // button is preferred, then the mWechat button, and with neither bound the group is left
        // unchecked.
        int checked = mAccountGroup.getCheckedRadioButtonId();
        if (!(checked == R.id.encash_alipay && mAlipay) && !(checked == R.id.encash_wechat && mWechat)) {
            if (mAlipay) {
                mAccountGroup.check(R.id.encash_alipay);
            } else if (mWechat) {
                mAccountGroup.check(R.id.encash_wechat);
            } else {
                mAccountGroup.clearCheck();
            }
        }
        // The bind tip is shown only when no account is bound; tapping it opens the bind screen.
        findViewById(R.id.encash_bind_tip).setVisibility(mAlipay || mWechat ? View.GONE : View.VISIBLE);
    }

    private void withdraw() {
        // Both guards use local state and send nothing. For example, a balance of 300 with an
        // amount of 500 shows the 5元 message.
        if (!mAlipay && !mWechat) {
            ToastUtil.showMessage("请先绑定提现账号");
            return;
        }
        if (mBalance < mAmount) {
            ToastUtil.showMessage("零钱满" + yuan(mAmount) + "元才能提现");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The amount is sent in cents, as a string.
        params.put("rmb", String.valueOf(mAmount));
        // A checked encash_wechat button sends type 1. Any other state, including no check at all,
        // sends 2.
        params.put("type", mAccountGroup.getCheckedRadioButtonId() == R.id.encash_wechat ? "1" : "2");
        mService.withdrawApply(params).compose(asyncRequest()).subscribe(new BaseObserver<WithdrawResult>() {
            @Override
            public void onResponse(BaseResult<WithdrawResult> result, WithdrawResult data, Disposable disposable) {
                ToastUtil.showMessage("提现申请已提交");
                // Other screens that listen for UpdateInfoEvent refresh themselves, while this
                // screen reloads its own balance, bind flags and records.
                EventBus.getDefault().post(new UpdateInfoEvent());
                loadUserInfo();
                loadRecords();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Shows the server's message when there is one, and a generic failure text
                // otherwise.
                ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "提现失败" : msg);
            }
        });
    }

    private void loadUserInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        // Only account info and bind info are requested; the master and phone parts are switched
        // off.
        params.put("get_master_info", "0");
        params.put("get_account_info", "1");
        params.put("get_phone_info", "0");
        params.put("get_bind_info", "1");
        mService.getUserBaseInfo(params).compose(asyncRequest()).subscribe(new BaseObserver<UserData>() {
            @Override
            public void onResponse(BaseResult<UserData> result, UserData data, Disposable disposable) {
                // A response without data or without account info leaves the balance, flags and
                // screen untouched.
                if (data == null || data.account_info == null) {
                    return;
                }
                try {
                    // If the balance is not an integer string, the previous balance is kept, but
                    // the bind flags below are still updated.
                    mBalance = Integer.parseInt(data.account_info.rmb_balance);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Only the value 1 counts as bound; any other value disables that account.
                mAlipay = data.alipay_extract_bind == 1;
                mWechat = data.weixin_extract_bind == 1;
                showAccount();
            }
        });
    }

    private void loadRecords() {
        // Uses a callback call instead of the Rx chain. A null list leaves the records empty after
        // the clear.
        mService.getEncashRecord().enqueue(new SuperCallBack<List<EncashRecordInfo>>() {
            @Override
            public void onSuccess(Call<ResponseData<List<EncashRecordInfo>>> call, List<EncashRecordInfo> data) {
                mRecords.clear();
                if (data != null) {
                    mRecords.addAll(data);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private static String yuan(int cents) {
        // The 0.## pattern drops trailing zeros: 100 gives 1, 150 gives 1.5, and 5000 gives 50.
        return new DecimalFormat("0.##").format(cents / 100.0);
    }
}
