/*
 * Inflates a fixed vertical layout and implements IRefresh with empty methods, so any data, reset
 * or error passed to it changes nothing on screen.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;

public class DefaultItemLayout extends LinearLayout implements IRefresh<SelectedBean>{

    public DefaultItemLayout(Context context) {
        super(context);
        init();
    }

    public DefaultItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_default_layout, this);
    }

    /**
     * Ignores the item and param; the inflated content never changes.
     */
    @Override
    public void refresh(SelectedBean item, Object param) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onError(int code, String error) {

    }

}
