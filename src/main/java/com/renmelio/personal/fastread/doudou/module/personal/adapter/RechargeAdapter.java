/*
 * Binds each PayConfig to a layout_pay_config_item row in one of two modes, chosen by the type
 * given to the constructor. Type 2 shows total_fee as whole yuan, with an ad-free duration text
 * from getNoAdText. Any other type shows pay_fee as given, with a coin total from getCoinText.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;

import java.util.List;

public class RechargeAdapter extends BaseQuickAdapter<PayConfig> {
    public RechargeAdapter(Context ctx, List<PayConfig> list, int type) {
        super(ctx, list);
        this.type = type;
    }
    /**
     * The field initializer runs before the constructor body, so the constructor's argument always
     * replaces this 1.
     */
    int type = 1;
    @Override
    protected int attachLayoutRes() {
        return R.layout.layout_pay_config_item;
    }

    @Override
    protected void convert(BaseViewHolder holder, PayConfig payConfig, int pos) {
        String price, coinInfo;
        if (type == 2) {
            // total_fee is divided as an int, so any remainder is dropped: 2500 shows as "25 元"
            // and 2599 also shows as "25 元".
            price = Integer.valueOf(payConfig.total_fee) / 100 + " 元";
            coinInfo = getNoAdText(payConfig);
        } else {
            price = payConfig.pay_fee + "元";
            coinInfo = getCoinText(payConfig);
        }
        holder.setText(R.id.coin_info, coinInfo);
        holder.setText(R.id.rmb, price);
    }

    private String getNoAdText(PayConfig payConfig) {
        String result;
        // A pay_day of "-1" selects the permanent ad-free text, and any other value, null
        // included, is shown as a day count.
        if (TextUtils.equals("-1", payConfig.pay_day)) {
            result = "永久免广告";
        } else {
            result = "免广告" + payConfig.pay_day + "天";
        }
        return result;
    }

    private String getCoinText(PayConfig payConfig) {
        String result;
        int payFee = Integer.parseInt(payConfig.pay_fee);
        int payRate = Integer.parseInt(payConfig.pay_rate);
        int giveFee = Integer.parseInt(payConfig.give_fee);
        // Both parts are scaled by pay_rate: pay_fee 6, give_fee 1 and pay_rate 100 give
        // "600+100金币". Any non-numeric field throws NumberFormatException.
        result = payFee * payRate + "+" + giveFee * payRate + "金币";
        return result;
    }
}
