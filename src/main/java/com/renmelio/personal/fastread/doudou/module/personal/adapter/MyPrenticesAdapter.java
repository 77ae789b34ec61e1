/*
 * List adapter that binds each UserBean to item_my_prentice, putting the nickname in the name view
 * and reg_time in the time view.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter;

import android.content.Context;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;

import java.util.List;

/**
 * 我的徒弟列表：昵称与注册时间
 */
public class MyPrenticesAdapter extends BaseQuickAdapter<UserBean> {

    public MyPrenticesAdapter(Context context, List<UserBean> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_my_prentice;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserBean item, int position) {
        // Both values are set exactly as received; reg_time is shown without any formatting.
        holder.setText(R.id.prentice_name, item.nickname);
        holder.setText(R.id.prentice_time, item.reg_time);
    }
}
