/*
 * Binds each EncashRecordInfo to a row of item_encash_record_layout. The record's status code
 * becomes a status label, a label colour and an optional plus sign. convert also trims
 * examine_time for the date column and formats rmb, stored in hundredths, to two decimals.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo;

import java.text.DecimalFormat;
import java.util.List;

public class EncashRecordAdapter extends BaseQuickAdapter<EncashRecordInfo> {

    public EncashRecordAdapter(Context ctx, List<EncashRecordInfo> list) {
        super(ctx, list);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_encash_record_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, EncashRecordInfo item, int pos) {

        // Grey is the default label colour, and only statuses "0" and "1" switch it to red.
        int colorBg = Color.parseColor("#878787");
        String amountSign = "";

        // Only status "2" adds a plus sign, so amounts for every other code show no sign. Any code
        // that is not "0", "1", "2" or "-1", null included, shows error_message in brackets.
        String status = "";
        if ("0".equals(item.getStatus()) || "1".equals(item.getStatus())) {//审核中显示红色
            status = "正在提现中";
            colorBg = Color.parseColor("#FC4133");
        } else if ("2".equals(item.getStatus())) {
            status = "";

            amountSign = "+ ";
        } else if ("-1".equals(item.getStatus())) {
            status = "(审核未通过)";
        } else {
            status = "(" + item.error_message + ")";

        }
        holder.setText(R.id.tvContent, item.getType_title());
        holder.setText(R.id.tvStatus, status);

        ((TextView) holder.getView(R.id.tvStatus)).setTextColor(colorBg);

        // Cuts the last three characters off examine_time. If the value is empty or three
        // characters or fewer, tvDate is cleared in this bind.
        if (!TextUtils.isEmpty(item.getExamine_time()) && item.getExamine_time().length() > 3)
            holder.setText(R.id.tvDate, item.getExamine_time().substring(0, item.getExamine_time().length() - 3));
        else
            holder.setText(R.id.tvDate, "");

        // A non-numeric rmb throws NumberFormatException out of convert. With 1234, the float
        // division gives 12.34, shown as "12.34", or "+ 12.34" for status 2.
        int rmb = Integer.parseInt(item.getRmb());

        holder.setText(R.id.tvAmount, amountSign + new DecimalFormat("0.00").format(rmb / 100.f));
    }
}
