/*
 * Binds each CashRecordInfo to a row of item_encash_record_layout in a BaseQuickAdapter list. For
 * each row, convert picks a sign from the record type, hides the status view, and turns add_time
 * (seconds since the epoch) into a local date. It then shows the rmb amount, stored in hundredths,
 * with two decimals.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter;

import android.content.Context;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CashRecordAdapter extends BaseQuickAdapter<CashRecordInfo> {

    public CashRecordAdapter(Context ctx, List<CashRecordInfo> list) {
        super(ctx, list);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_encash_record_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, CashRecordInfo item, int pos) {

        String type = item.getType();
        String amountSign = "";

        // Type "5" gets a minus sign, and every other type, unknown ones included, gets a plus. A
        // null type throws NullPointerException from the string switch.
        switch (type) {
            case "5":
                amountSign = "- ";
                break;
            default:
                amountSign = "+ ";
        }

        //明细成功和失败 不做任何显示
        holder.getView(R.id.tvStatus).setVisibility(View.GONE);

        holder.setText(R.id.tvContent, item.getType_title());

        // add_time holds seconds, and Date expects milliseconds, so it is multiplied by 1000:
        // 1500000000 becomes 1500000000000.
        long timestamp = Long.parseLong(item.getAdd_time()) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(new Date(timestamp));
        holder.setText(R.id.tvDate, time);

        int rmb = Integer.parseInt(item.getRmb());
        // rmb is in hundredths, so 1234 shows as "- 12.34" for type 5 and "+ 12.34" otherwise. A
        // non-numeric rmb throws NumberFormatException out of convert.
        holder.setText(R.id.tvAmount, amountSign + new DecimalFormat("0.00").format((rmb / 100.0)));
    }
}
