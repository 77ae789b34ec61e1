/*
 * Runs the book search screen: a search bar above one area that shows either hot and history
 * keywords, live fuzzy suggestions, or the SearchResultFragment results. Each text change goes
 * through handleInput, which switches which area is visible and refreshes the suggestions. A
 * search starts from the keyboard search key, the search button or a tapped item, and is passed to
 * whatever CallBack was registered through setCallBack. The mClick flag links onItemClcik and
 * handleInput: it is set before the keyword is written into the box, so the text change that
 * follows is ignored once instead of reopening the suggestion list.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.fragment.SearchResultFragment;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchHotAndHistoryLayout;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchVagueListLayout;
import com.renmelio.books.fastread.doudou.module.book.view.IHotSearchKeyCallback;
import com.renmelio.books.fastread.doudou.module.book.view.IItemClickCallback;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/book/search")
public class SearchActivity extends BaseActivity implements View.OnClickListener,IHotSearchKeyCallback,IItemClickCallback{

    RelativeLayout mSearchContainer;
    EditText mEditInfo;
    AdSearchHotAndHistoryLayout mHotAndHistoryContainer;
    AdSearchVagueListLayout mVagueListContainer;//模糊搜索结果
    ImageView mDel;//删除键
    FrameLayout mFragmentContainer;
    /**
     * Set by onItemClcik just before it calls setText; handleInput sees it, clears it and returns,
     * so a programmatic text change does not show suggestions.
     */
    boolean mClick;//条目点击事件
    /**
     * Receiver for searches and input clears; until setCallBack is called, doSearch, handleInput
     * and clearInput skip it.
     */
    CallBack mCallBack;//搜索结果页面去加载数据


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar(false);
        setContentView(R.layout.activity_search_layout);

        mSearchContainer = findViewById(R.id.search_container);
        mHotAndHistoryContainer = findViewById(R.id.hot_and_history_container);
        mVagueListContainer = findViewById(R.id.vague_list_container);
        mEditInfo = findViewById(R.id.edit_info);
        mDel = findViewById(R.id.del);
        mFragmentContainer = findViewById(R.id.fragment_container);

        DisplayUtils.setOnClickListener(this,this,R.id.search,R.id.left_container,R.id.del);
        // The results fragment is added up front, and its container is then only shown or hidden
        // rather than replaced.
        showFragment(SearchResultFragment.newInstance(), "search");
        init();

    }

    private void init() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // The cast requires the search bar's parent to be a LinearLayout. The top margin equals
        // the status bar height, which keeps the bar clear of the status bar now that the title
        // bar is hidden.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSearchContainer.getLayoutParams();
        params.topMargin = statusBarHeight;
        mSearchContainer.setLayoutParams(params);
        // 软键盘的搜索键触发搜索
        mEditInfo.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                return true;
            }
            return false;
        });

        mEditInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls made by this class, which is why
                // mClick and the clearing paths rely on it.
                handleInput();
            }
        });
        Utils.showSoftKeyboard(mEditInfo,500);
        // This activity receives item taps from both lists and hot keywords from the hot list,
        // which onHotSearchKey turns into the search hint.
        mHotAndHistoryContainer.setCallback(this);
        mHotAndHistoryContainer.setHotSearchCallback(this);
        mVagueListContainer.setCallback(this);
        mHotAndHistoryContainer.refresh();
        mEditInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("focus","hasFocus" + hasFocus);
            }
        });
    }

    public void setCallBack(CallBack callBack){
        this.mCallBack = callBack;
    }

    /**
     * If the box is blank after trimming, it searches the hint, which holds the last hot keyword.
     * For example, with input "  " and hint "abc", "abc" is searched. If the hint is also empty, a
     * toast is shown and nothing happens.
     */
    private void doSearch(){
        String text = mEditInfo.getText().toString();
        if (TextUtils.isEmpty(text.trim())){//搜索框没有内容的情况，优先检查hint内容
            if (TextUtils.isEmpty(mEditInfo.getHint())){//hint也为空
                ToastUtil.showMessage(this,"请输入书名");
                return;
            }else{
                text = mEditInfo.getHint().toString();//使用hint
            }
        }
        DisplayUtils.visible(mFragmentContainer);
        DisplayUtils.gone(mHotAndHistoryContainer,mVagueListContainer);
        Utils.hideSoftKeyboard(this);
        mEditInfo.clearFocus();
        // clearInput runs before doSearch, so the receiver drops earlier results before the new
        // query starts.
        if (null != mCallBack){
            mCallBack.clearInput();
            mCallBack.doSearch(text,null);
        }
        mEditInfo.clearFocus();
        // The keyword used is the one actually searched, so a search made from the hint is
        // recorded in history under the hint text.
        mHotAndHistoryContainer.handleSearchHistory(text);
    }

    @Override
    public int getContentId() {
        return R.id.fragment_container;
    }

    /**
     * With empty trimmed text, it shows hot and history, hides results, the delete key and
     * suggestions, and tells the receiver to clear. Otherwise it shows the delete key and
     * refreshed suggestions in place of the other two areas.
     */
    private void handleInput(){
        if (mClick){
            mClick = false;
            return;
        }
        String text = mEditInfo.getText().toString().trim();
        if (TextUtils.isEmpty(text)){
            mVagueListContainer.refreshByKeyword(text);
            DisplayUtils.gone(mFragmentContainer,mDel,mVagueListContainer);
            DisplayUtils.visible(mHotAndHistoryContainer);
            if (null != mCallBack){
                mCallBack.clearInput();
            }
        }else{
            DisplayUtils.visible(mDel,mVagueListContainer);
            DisplayUtils.gone(mHotAndHistoryContainer,mFragmentContainer);
            mVagueListContainer.refreshByKeyword(text);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {//搜索按钮
            doSearch();

        } else if (id == R.id.left_container) {//返回
            finish();

        } else if (id == R.id.del) {//删除按钮
            Utils.hideSoftKeyboard(SearchActivity.this);
            mEditInfo.setText("");
            // Only clears when results are currently visible; clearInput itself then checks again
            // that the box is empty.
            if (mFragmentContainer.getVisibility() == View.VISIBLE) {
                clearInput();
            }
            DisplayUtils.gone(mFragmentContainer, mVagueListContainer, mDel);
            DisplayUtils.visible(mHotAndHistoryContainer);
        }
    }

    @Override
    public void onItemClcik(String keyWord, String site) {
        Utils.hideSoftKeyboard(SearchActivity.this);
        DisplayUtils.visible(mFragmentContainer,mDel);
        DisplayUtils.gone(mHotAndHistoryContainer,mVagueListContainer);
        mClick = true;//条目点击事件
        mEditInfo.setText(keyWord);//显示关键词
        // Puts the cursor after the keyword. The setText just above has already been absorbed by
        // handleInput because mClick was set.
        mEditInfo.setSelection(keyWord.length());
        mHotAndHistoryContainer.handleSearchHistory(keyWord);

        mCallBack.doSearch(keyWord,site);
    }

    @Override
    public void onVagueListNoData() {
        DisplayUtils.visible(mFragmentContainer,mDel);
        DisplayUtils.gone(mHotAndHistoryContainer,mVagueListContainer);
        mCallBack.onVagueNoData();
    }

    private void clearInput() {
        if(TextUtils.isEmpty(mEditInfo.getText().toString().trim())) {
            DisplayUtils.gone(mFragmentContainer, mDel, mVagueListContainer);
            DisplayUtils.visible(mHotAndHistoryContainer);
            if (null != mCallBack) {
                mCallBack.clearInput();
            }
        }
    }

    @Override
    public void onHotSearchKey(@NonNull String key) {
        mEditInfo.setHint(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    public boolean getFragmentContainerVisible(){
        return DisplayUtils.isVisible(mFragmentContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftKeyboard(SearchActivity.this);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 监听返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with text in the box clears the box and returns to hot and history, consuming the
        // key. Only an empty box lets back reach the base class and leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按返回键需要处理的业务逻辑
           if(mEditInfo.getText().toString().length() > 0){
               mEditInfo.setText("");
               mEditInfo.clearFocus();
               DisplayUtils.gone(mFragmentContainer, mVagueListContainer);
               DisplayUtils.visible(mHotAndHistoryContainer);
               return true;
           }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * doSearch takes the keyword and an optional site, which is null from the search box and the
     * item's site from list taps.
     */
    public interface CallBack{
        /**
         * 执行搜索方法
         * @param text
         * @param site 站点
         */
        void doSearch(String text, String site);

//        无搜索结果
        void onVagueNoData();

//        清除输入
        void clearInput();

    }
}
