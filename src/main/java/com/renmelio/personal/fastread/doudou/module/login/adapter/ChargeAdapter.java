/*
 * Binds each ChargeBean record into one row of a BaseQuickAdapter list: attachLayoutRes names the
 * row layout and convert fills it. convert picks the source icon from pay_type, shows the date and
 * the amount, then derives the coin text from business_type.
 */
package com.renmelio.personal.fastread.doudou.module.login.adapter;

import android.content.Context;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;

import java.util.List;

public class ChargeAdapter extends BaseQuickAdapter<ChargeBean> {

    public ChargeAdapter(Context context) {
        super(context);
    }

    public ChargeAdapter(Context context, List<ChargeBean> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_charge_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChargeBean item, int position) {
        // pay_type is held as a String, so it is parsed here, and a null or non-numeric value
        // throws NumberFormatException. Any value other than TYPE_SOURCE_WECHAT or
        // TYPE_SOURCE_ALIPAY sets resource 0, which clears the icon.
        switch (Integer.valueOf(item.pay_type)) {
            case ChargeBean.TYPE_SOURCE_WECHAT:
                holder.setImageResource(R.id.source_icon, R.mipmap.ic_wechat);
                break;
            case ChargeBean.TYPE_SOURCE_ALIPAY:
                holder.setImageResource(R.id.source_icon, R.mipmap.ic_alipay);
                break;
            default:
                holder.setImageResource(R.id.source_icon, 0);
                break;
        }
        // The amount gets 元 appended as text, e.g. total_fee "30" shows as "30元". The setText
        // calls chain because each one returns the holder.
        holder.setText(R.id.date, item.create_time)

                .setText(R.id.rmb, item.total_fee + "元");

        // business_type is compared against ChargeBean's constants. Only types 0, 1 and 2 write
        // coin_info; other types leave it empty.
        holder.setText(R.id.coin_info, "");
        if (item.business_type == ChargeBean.TYPE_NORMAL) {
            //算是充值类，记录的金币为正值
            holder.setText(R.id.coin_info, "+" + item.coin + "金币");
        } else if (item.business_type == ChargeBean.TYPE_DAY_PAYMENT) {
            holder.setText(R.id.coin_info, "包天");
        } else if (item.business_type == ChargeBean.TYPE_AD) {
            holder.setText(R.id.coin_info, "免广告");
        } else if (item.business_type == ChargeBean.TYPE_GIVE) {
        }
    }

}
