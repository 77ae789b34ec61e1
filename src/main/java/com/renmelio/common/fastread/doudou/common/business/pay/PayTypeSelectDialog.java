/*
 * Lets the user choose WeChat or Alipay for a purchase, then starts it. A tap on either option
 * records statistics events, saves the order fields for PayErrorDialog to retry, builds the order
 * request and hands it to the helper for the chosen pay type. The static show methods are the
 * entry points and return null when the activity is gone.
 */
package com.renmelio.common.fastread.doudou.common.business.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;

public class PayTypeSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * 6 means Alipay and 5 means WeChat, the same codes PayErrorDialog routes on; each click
     * replaces the default.
     */
    private int mPayType = 6;
    private int mTotalFee;
    private int mCoin;
    private int mDay;
    private int mBusinessType;
    private Activity mActivity;

    /**
     * Leaves day and business type at 0, and the saved string and the order request then carry
     * those zeros.
     */
    public PayTypeSelectDialog(Context context, int totalFee, int coin) {
        super(context, R.style.dialog_style);
        this.mTotalFee = totalFee;
        this.mCoin = coin;
        // Like PayErrorDialog, this needs an Activity context for the payment helpers.
        mActivity = (Activity) context;
        init();
    }

    public PayTypeSelectDialog(Context context, int totalFee, int coin,int day,int businessType) {
        super(context, R.style.dialog_style);
        this.mTotalFee = totalFee;
        this.mCoin = coin;
        this.mDay = day;
        this.mBusinessType = businessType;
        mActivity = (Activity) context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_pay_select_layout);

        DisplayUtils.setOnClickListener(this, this, R.id.wx_container, R.id.ali_container);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wx_container) {
            mPayType = 5;
            // The dialog is closed before the order is started; pay closes it again, which has no
            // further effect.
            dismiss();
            pay();
        } else if (id == R.id.ali_container) {
            mPayType = 6;
            dismiss();
            pay();
        }
    }

    private void pay(){
        // Only coin-free purchases log a day-specific event. For example, day 30 logs
        // "vip_free_ad_30" and day -1 logs "vip_free_ad_0"; any day other than -1, 1, 7, 30 or 365
        // leaves key null and logs nothing here.
        if (mCoin == 0){
            String key = null;
            switch (this.mDay){
                case -1:
                    key = "vip_free_ad_0";
                    break;
                case 1:
                    key = "vip_free_ad_1";
                    break;
                case 7:
                    key = "vip_free_ad_7";
                    break;
                case 30:
                    key = "vip_free_ad_30";
                    break;
                case 365:
                    key = "vip_free_ad_365";
                    break;
            }
            if (!TextUtils.isEmpty(key)){
                AdPresenter.pvuvStatics(key,"");
            }
        }
        // Logged for every purchase, after any day event above.
        AdPresenter.pvuvStatics(mPayType == 6 ? "pay_zhifubao" : "pay_wechat","");
        // Saved in the same "#" order that PayErrorDialog reads back, so a failed payment can be
        // retried with the same day count.
        MMKVDefaultManager.getInstance().savePayInfo(mCoin + "#" + mTotalFee + "#" + mPayType+"#"+mBusinessType+"#"+mDay);
        // The request takes its fields from the dialog, and the book id from the "config"
        // preferences as they stand at the time of the click.
        OrderRequestParams params = new OrderRequestParams();
        params.coin = this.mCoin;
        params.pay_type = this.mPayType;
        params.total_fee = mTotalFee;
        params.day = mDay;
        params.business_type = mBusinessType;
        params.book_id = StorageUtils.getPreference(getContext(), "config", "charge_book_id","");

        if(mPayType == 6){
            new AliPayHelper(mActivity).payAction(params);
        }else if (mPayType == 5){
            new WxPayHelper(mActivity).payAction(params);
        }
        dismiss();
    }

    public static PayTypeSelectDialog show(Activity activity, int totalFee, int coin) {
        // Both show variants return null over a missing or finishing activity instead of showing
        // the dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        PayTypeSelectDialog dialog = new PayTypeSelectDialog(activity, totalFee, coin);
        dialog.show();

        return dialog;
    }

    public static PayTypeSelectDialog show(Activity activity, int totalFee, int coin,int day,int businessType) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        PayTypeSelectDialog dialog = new PayTypeSelectDialog(activity, totalFee, coin,day,businessType);
        dialog.show();

        return dialog;
    }
}
