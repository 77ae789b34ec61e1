/*
 * Fills one row of a consumption-record list from a ConsumeBean, using the item_consume_layout
 * row. Each row is plain text, and the record's type fields are never read.
 */
package com.renmelio.personal.fastread.doudou.module.login.adapter;

import android.content.Context;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;

import java.util.List;

public class ConsumeAdapter extends BaseQuickAdapter<ConsumeBean> {


    public ConsumeAdapter(Context context) {
        super(context);
    }

    public ConsumeAdapter(Context context, List<ConsumeBean> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_consume_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, ConsumeBean item, int position) {
        // The coin value is shown as a deduction, e.g. coin "5" becomes "-5金币". The calls chain
        // because each setText returns the holder.
        holder.setText(R.id.chapter_title, item.chapter_title)
                .setText(R.id.coin_info, "-" + item.coin + "金币")
                .setText(R.id.book_title, item.book_title)
                .setText(R.id.date, item.consume_time);
    }

}
