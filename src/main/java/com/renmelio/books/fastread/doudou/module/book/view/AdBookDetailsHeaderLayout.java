/*
 * Shows the header of a book detail page: cover, title, label, author, word count, status, a
 * collapsible intro, the latest chapter and its update time, plus an ad slot. refreshByBookInfo
 * fills the views and stores the book and latest chapter. onClick later reads these to open the
 * reader at that chapter or the chapter list. Every refresh requests an ad into the container, and
 * recycle tears that ad down, so the host should call recycle when the page goes away.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.CollapsedTextView;

/**
 * Every constructor inflates the layout into this view, so the child views are ready before any
 * refresh.
 */
public class AdBookDetailsHeaderLayout extends LinearLayout implements View.OnClickListener {
    ImageView mCover;
    TextView mBookTitle;
    TextView mLabel;
    TextView mAuthor;
    TextView mWords;
    TextView mBookStatus;
    CollapsedTextView mBookDesc;
    TextView mChapterList;
    TextView mLastChapterInfo;
    TextView mLastChapterTime;
    FrameLayout mAdContainer;
    /**
     * Set only by refreshByBookInfo when it gets a non-null book; onClick ignores chapter-list
     * taps until this is set.
     */
    BookInfo mBookInfo;
    /**
     * Set only when a non-null latest chapter is given; taps on the latest chapter do nothing
     * until both this and mBookInfo are set.
     */
    ChapterBean mLastChapterBean;

    public AdBookDetailsHeaderLayout(Context context) {
        super(context);
        init();
    }

    public AdBookDetailsHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdBookDetailsHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root adds the layout's views as children of this
        // LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_book_details_header_layout, this);
        initView(view);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Opens the reader at the latest chapter, taking the id, content id and order from that
        // chapter and the title from the book.
        if (id == R.id.last_chapter_container) {
                if(mLastChapterBean==null || mBookInfo==null)
                    return;
                ReaderInputParams params = new ReaderInputParams();
                params.book_id = mLastChapterBean.book_id;
                params.book_title = mBookInfo.book_title;
                params.content_id = mLastChapterBean.content_id;
                params.order = mLastChapterBean.order;
                ReaderJumpConfig.startReaderActivity(getContext(),params);
        } else if (id == R.id.chapter_list) {
                if(mBookInfo==null)
                    return;
                // Opens the chapter list through the router, passing the book id as an extra.
                ARouterUtils.toActivity("/book/chapter_list", "book_id", mBookInfo.book_id);
        }

    }

    /**
     * A null argument leaves the views and stored state from the last call unchanged. The ad is
     * requested on every call whatever the arguments.
     */
    @SuppressLint("SetTextI18n")
    public void refreshByBookInfo(BookInfo book_info,ChapterBean lastChapterBean) {
        //图片，title,标签，作者，字数；封面链接
        if(book_info!=null){
            GlideImageLoader.load(book_info.cover_url,mCover);
            mBookTitle.setText(book_info.book_title);
            mLabel.setText(BookUtils.getBookLabel(book_info));
            mAuthor.setText("作者:"+book_info.author_name);
            mWords.setText("共"+BookUtils.formatNum(book_info.word_count)+"字");
            mBookStatus.setText(BookUtils.getBookStatus(book_info));
            // The prefix is 5 characters and sits at index 0, so an intro "abc" becomes "内容简介:abc"
            // and the colour span covers indexes 0 to 5, the label only.
            String book_intro	= "内容简介:"+book_info.book_intro;
            SpannableString spannableString = new SpannableString(book_intro);
            int start = book_intro.indexOf("内容简介:");
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color666)),start,start+"内容简介:".length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mBookDesc.setText(spannableString);

            mBookInfo = book_info;

            // The view is copied into a local for the click lambda, and each tap calls
            // setIsResponseListener on the description.
            CollapsedTextView textView = mBookDesc;

            mBookDesc.setOnClickListener((v)->{
                textView.setIsResponseListener();
            });


        }

        if(lastChapterBean!=null){
            mLastChapterBean = lastChapterBean;

            mLastChapterInfo.setText(lastChapterBean.title);
            // The span starts at the first "更新": for createtime "X" the text is "X更新" and indexes
            // 1 to 3 get the colour. If createtime itself contains "更新", the span starts earlier.
            String updateTime = lastChapterBean.createtime+"更新";
            int updatePosition = updateTime.indexOf("更新");
            SpannableString uptimeString = new SpannableString(updateTime);
            uptimeString.setSpan(new ForegroundColorSpan(Color.parseColor("#F76678")),updatePosition,updateTime.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mLastChapterTime.setText(uptimeString);
        }

        // The context is cast to Activity, so this view must be hosted by an Activity or a
        // ClassCastException is thrown.
        AdUtils.fetchAdUtil((Activity) getContext(),mAdContainer,null, ADConfigBean.POSITION_BOOK_DETAIL_SJXQ_1,1,0,null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Counterpart to the ad fetch in refreshByBookInfo; releases whatever ad is in the container.
     */
    public void recycle(){
        AdUtils.destroyAd(mAdContainer);
    }

    private void initView(View view) {
        mCover = view.findViewById(R.id.cover);
        mBookTitle = view.findViewById(R.id.book_title);
        mLabel = view.findViewById(R.id.label);
        mAuthor = view.findViewById(R.id.author);
        mWords = view.findViewById(R.id.words);
        mBookStatus = view.findViewById(R.id.book_status);
        mBookDesc = view.findViewById(R.id.book_desc);
        mChapterList = view.findViewById(R.id.chapter_list);
        mLastChapterInfo = view.findViewById(R.id.last_chapter_info);
        mLastChapterTime = view.findViewById(R.id.last_chapter_time);
        mAdContainer = view.findViewById(R.id.ad_container);
        // Only these two ids are routed to onClick.
        DisplayUtils.setOnClickListener(this,view,R.id.last_chapter_container,R.id.chapter_list);
    }
}
