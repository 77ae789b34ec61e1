/*
 * Lays out a chapter's text into pages that fit the PageView's visible area and draws the current
 * page onto a bitmap for the page-turn view. A subclass supplies a reader for each chapter's text.
 * loadPageList wraps that reader, and loadPages breaks each paragraph into lines with
 * Paint.breakText and starts a new TxtPage when the height runs out. No chapter opens until
 * prepareDisplay reports a size with positive text area; skipToChapter leaves a pending open that
 * runs once it does. prev and next move mCurPage and may swap in a neighbouring chapter, keeping a
 * snapshot that pageCancel restores or turnFinish releases before notifying the listener.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renmelio.books.fastread.doudou.module.book.bean.CpEntity;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 页面加载器：按 PageView 的大小和文字画笔把章节排成页，画到翻页动画的位图上，并处理翻页
 */
public abstract class PageLoader {

    // 页面状态
    public static final int STATUS_LOADING = 1;// 正在加载
    public static final int STATUS_FINISH = 2;// 加载完成，正在显示
    public static final int STATUS_ERROR = 3;// 章节加载错误
    public static final int STATUS_EMPTY = 4;// 章节内容为空
    /**
     * Only this status blocks turning, in canTurn; the other statuses only change what drawPage
     * shows.
     */
    public static final int STATUS_OFFLINE = 8;// 书籍已下线

    // 刘海的高度，页面位图要加上它
    public static int mNotchHeight;

    protected PageView mPageView;
    protected Context mContext;
    protected String mBookId;
    protected OnPageChangeListener mPageChangeListener;
    /**
     * drawPage shows text only when this is STATUS_FINISH and mCurPage is non-null; any other
     * value draws a status tip instead.
     */
    protected int mStatus = STATUS_LOADING;
    /**
     * getTxtChapter rejects values below 1, and prev stops at chapter 1, so valid positions start
     * at 1.
     */
    protected int mCurChapterPos = 1;// 当前章节，从1开始
    /**
     * While this is 0, hasNextChapter always allows moving on and getTxtChapter checks only the
     * lower bound.
     */
    protected int mChapterCount;// 0 表示还不知道

    /**
     * Pages come from the TxtPage pool; setCurPageList releases the previous list when another
     * replaces it, so keep no references to old pages.
     */
    private List<TxtPage> mCurPageList;
    private TxtPage mCurPage;

    // 一次翻页没有结束时，用来取消的状态
    private boolean mTurnPending;
    /**
     * Non-null only while a turn that crossed into another chapter is pending; it holds the list
     * that was showing. pageCancel puts it back, and turnFinish or clearPending release it.
     */
    private List<TxtPage> mCancelPageList;
    private TxtPage mCancelPage;
    /**
     * Restored by pageCancel, and compared with mCurChapterPos in turnFinish to decide whether a
     * chapter change is reported.
     */
    private int mCancelChapterPos;
    private int mCancelStatus;

    /**
     * Saved progress read in the constructor and in resetBookId; its page is applied at most once,
     * guarded by mRecordRestored.
     */
    private BookRecordBean mRecord;
    private boolean mRecordRestored;
    /**
     * Index 0 is the chapter, 1 the page and 2 the font size the page number was counted at;
     * openChapter consumes it and sets it back to null.
     */
    private int[] mSkipMark;// 书签跳转：章节、页码、字号
    /**
     * Set by skipToChapter so that a later prepareDisplay opens the chapter instead of relaying
     * out the old one.
     */
    private boolean mPendingOpen;
    /**
     * When false, loadPages adds no head page before chapter 1.
     */
    private boolean isChapterOpen = true;
    /**
     * True only when the text area inside the margins has positive width and height; opening,
     * relayout, drawing and turning all wait for it.
     */
    private boolean isPrepared;
    private boolean isClose;

    private String mBookTitle;
    private String mCurChapterTitle;
    private CpEntity mCpEntity;

    private PageMode mPageMode;
    private PageStyle mPageStyle;
    private boolean isNightMode;
    private int mTextColor;
    private int mBgColor;

    private Paint mTextPaint;
    private Paint mTitlePaint;
    private Paint mTipPaint;
    private Paint mBatteryPaint;
    private int mTextSize;
    private int mTitleSize;
    private int mTipSize;

    private int mViewWidth;
    private int mViewHeight;
    /**
     * 0 means no limit; otherwise it caps the display height below the view height.
     */
    private int mVisibleHeightLimit;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mMarginWidth;
    private int mMarginTop;
    private int mMarginBottom;
    /**
     * Width and height left for text after margins; loadPages fills pages against these.
     */
    private int mVisibleWidth;
    private int mVisibleHeight;

    private int mBatteryLevel = 100;
    /**
     * 24-hour clock text for the bottom bar, refreshed each time the tips are drawn.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Paints are built while mTextColor is still 0, so applyColors must run afterwards to give
     * them the style's colour.
     */
    public PageLoader(PageView pageView, String bookId) {
        mPageView = pageView;
        mContext = pageView.getContext();
        mBookId = bookId;
        mNotchHeight = MMKVDefaultManager.getInstance().getNotchHeight();
        mRecord = SettingManager.getInstance().getCurReadProgress(bookId);
        // A saved chapter of 0 or less falls back to chapter 1.
        mCurChapterPos = mRecord.chapter > 0 ? mRecord.chapter : 1;

        mPageMode = SettingManager.getInstance().getPageMode();
        mPageStyle = SettingManager.getInstance().getPageStyle();
        isNightMode = SettingManager.getInstance().isNight();
        mTextSize = SettingManager.getInstance().getReadFontSize();

        mMarginWidth = DisplayUtils.dip2px(mContext, 15);
        // The top margin includes the notch height so the first text line starts below the cutout;
        // drawTips offsets its chapter title the same way.
        mMarginTop = mNotchHeight + DisplayUtils.dip2px(mContext, 36);
        mMarginBottom = DisplayUtils.dip2px(mContext, 32);
        mTipSize = DisplayUtils.dip2px(mContext, 12);

        mTextPaint = newPaint(mTextSize, false);
        mTitlePaint = newPaint(getTitleSize(mTextSize), true);
        mTipPaint = newPaint(mTipSize, false);
        mBatteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setUpTextParams();
        applyColors();
        mPageView.setPageMode(mPageMode);
    }

    /**
     * 读取章节内容，没有内容时返回 null
     */
    protected abstract BufferedReader getChapterReader(TxtChapter chapter) throws Exception;

    /**
     * 章节内容是否已经在本地
     */
    protected abstract boolean hasChapterData(String bookId, int chapterIndex);

    /**
     * 刷新章节列表
     */
    public abstract void refreshChapterList();

    /*********************************** 排版 ***********************************/

    private int getTitleSize(int textSize) {
        // The title font is always 4dp larger than the body font, both when drawing and in
        // loadPages.
        return textSize + DisplayUtils.dip2px(mContext, 4);
    }

    /**
     * Used both for the drawing paints and for the throwaway measuring paints in loadPages.
     */
    private Paint newPaint(int textSize, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(mTextColor);
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return paint;
    }

    /**
     * Must run after every change to mTextSize, so drawContent spaces lines with the same sizes
     * loadPages used.
     */
    private void setUpTextParams() {
        mTitleSize = getTitleSize(mTextSize);
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
    }

    /**
     * 视图的大小，由 PageView 在得到尺寸后调用
     */
    void prepareDisplay(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        updateDisplaySize();
        if (!isPrepared) {
            return;
        }
        // A chapter requested before the size was known opens now; otherwise the current chapter
        // is laid out again for the new size and keeps its place in the text.
        if (mPendingOpen) {
            openChapter();
        } else {
            relayout();
        }
    }

    private void updateDisplaySize() {
        mDisplayWidth = mViewWidth;
        // Example: a view height of 1920 with a limit of 1700 gives a display height of 1700; a
        // limit of 0 keeps 1920.
        mDisplayHeight = mVisibleHeightLimit > 0 ? Math.min(mViewHeight, mVisibleHeightLimit) : mViewHeight;
        mVisibleWidth = mDisplayWidth - mMarginWidth * 2;
        mVisibleHeight = mDisplayHeight - mMarginTop - mMarginBottom;
        isPrepared = mVisibleWidth > 0 && mVisibleHeight > 0;
    }

    private String getChapterTitle(int chapter) {
        // Uses the stored chapter title first; mCurChapterTitle is a fallback only for the current
        // chapter, and the result is never null.
        String title = SettingManager.getInstance().getCurBookChapterTitle(mBookId, chapter);
        if (TextUtils.isEmpty(title) && chapter == mCurChapterPos) {
            title = mCurChapterTitle;
        }
        return title == null ? "" : title;
    }

    private String getBookTitle() {
        if (!TextUtils.isEmpty(mBookTitle)) {
            return mBookTitle;
        }
        return SettingManager.getInstance().getBookTitle(mBookId, 1);
    }

    TxtChapter getTxtChapter(int chapterIndex) {
        // An index below 1, or above a known chapter count, yields null, which loadPageList turns
        // into a null page list.
        if (chapterIndex < 1 || (mChapterCount > 0 && chapterIndex > mChapterCount)) {
            return null;
        }
        return new TxtChapter(mBookId, chapterIndex, getChapterTitle(chapterIndex));
    }

    /**
     * 按指定字号把章节排成页，章节内容不在本地时返回 null
     */
    private List<TxtPage> loadPageList(int chapter, int textSize) {
        // Returns null for an out-of-range chapter, a missing reader or any exception; an empty
        // list is possible only when there is no head page, no title and no non-blank line.
        TxtChapter txtChapter = getTxtChapter(chapter);
        if (txtChapter == null) {
            return null;
        }
        BufferedReader br = null;
        try {
            br = getChapterReader(txtChapter);
            if (br == null) {
                return null;
            }
            return loadPages(txtChapter, br, textSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the chapter is always recycled
            // and the reader closed.
            txtChapter.recycle();
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 排版：标题在第一页开头，每段首行缩进两个全角空格，超过宽度的行折到下一行，
     * 高度用完换下一页。段落的最后一行以 "\n" 结尾
     */
    private List<TxtPage> loadPages(TxtChapter chapter, BufferedReader br, int textSize) throws IOException {
        // Measuring paints are built from the given size, not mTextSize, so findMarkPage can lay
        // out at a bookmark's old size without touching the drawing paints.
        int titleSize = getTitleSize(textSize);
        Paint textPaint = newPaint(textSize, false);
        Paint titlePaint = newPaint(titleSize, true);
        int textInterval = textSize / 2;
        int titleInterval = titleSize / 2;

        List<TxtPage> pages = new ArrayList<>();
        String bookTitle = getBookTitle();
        // The head page becomes page 0 only for chapter 1, and only if it is enabled and a book
        // title is known; content pages then start at position 1.
        if (chapter.chapterIndex == 1 && isChapterOpen && !TextUtils.isEmpty(bookTitle)) {
            pages.add(newHeadPage(chapter, bookTitle));
        }

        List<String> lines = new ArrayList<>();
        int titleLines = 0;
        // Height still free on the page being filled, counted down per line.
        float rHeight = mVisibleHeight;
        boolean isTitle = !TextUtils.isEmpty(chapter.title);
        // A non-empty chapter title is handled as the first paragraph; the reader's lines follow
        // it.
        String paragraph = isTitle ? chapter.title : br.readLine();
        while (paragraph != null) {
            if (!isTitle) {
                // Strips leading and trailing whitespace, including the ideographic space U+3000,
                // so blank lines are skipped and each paragraph gets exactly the two-space indent
                // below.
                paragraph = paragraph.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            }
            if (!TextUtils.isEmpty(paragraph)) {
                String text = isTitle ? paragraph : "\u3000\u3000" + paragraph;
                Paint paint = isTitle ? titlePaint : textPaint;
                int size = isTitle ? titleSize : textSize;
                int interval = isTitle ? titleInterval : textInterval;
                int para = isTitle ? titleSize : textSize;
                while (text.length() > 0) {
                    // The check runs before each line: when less than one line of the current size
                    // fits, the page is closed and filling restarts at the full height.
                    if (rHeight < size) {
                        pages.add(newPage(chapter, pages.size(), bookTitle, lines, titleLines));
                        lines.clear();
                        titleLines = 0;
                        rHeight = mVisibleHeight;
                    }
                    // breakText returns how many characters fit in the text width; forcing at
                    // least 1 keeps the loop moving even if one glyph is wider than a line.
                    int count = paint.breakText(text, true, mVisibleWidth, null);
                    if (count <= 0) {
                        count = 1;
                    }
                    String line = text.substring(0, count);
                    text = text.substring(count);
                    boolean isLast = text.length() == 0;
                    if (isTitle) {
                        lines.add(line);
                        titleLines++;
                    } else {
                        // The last line of a body paragraph carries "\n", which drawContent reads
                        // as a paragraph end; title lines are marked by the titleLines count
                        // instead.
                        lines.add(isLast ? line + "\n" : line);
                    }
                    rHeight -= size + (isLast ? para : interval);
                }
            }
            // After the first pass only reader lines are processed, so the title appears once, at
            // the top of the chapter's first content page.
            isTitle = false;
            paragraph = br.readLine();
        }
        // Lines left over after the last paragraph become the final page.
        if (!lines.isEmpty()) {
            pages.add(newPage(chapter, pages.size(), bookTitle, lines, titleLines));
        }
        return pages;
    }

    private TxtPage newPage(TxtChapter chapter, int position, String bookTitle, List<String> lines, int titleLines) {
        // Pages come from a pool, so reset clears what a previous use left behind; lines are
        // copied so the caller can clear its own list.
        TxtPage page = TxtPage.obtain();
        page.reset();
        page.position = position;
        page.title = chapter.title;
        page.titleLines = titleLines;
        page.lines.addAll(lines);
        page.bookTitle = bookTitle;
        page.chapterIndex = chapter.chapterIndex;
        return page;
    }

    private TxtPage newHeadPage(TxtChapter chapter, String bookTitle) {
        List<String> lines = new ArrayList<>();
        if (mCpEntity != null) {
            if (!TextUtils.isEmpty(mCpEntity.shelves_time)) {
                lines.add("上架时间：" + mCpEntity.shelves_time);
            }
            if (!TextUtils.isEmpty(mCpEntity.origin_company)) {
                lines.add("版权来源：" + mCpEntity.origin_company);
            }
            if (!TextUtils.isEmpty(mCpEntity.target_company)) {
                lines.add("授权方：" + mCpEntity.target_company);
            }
        }
        TxtPage page = newPage(chapter, 0, bookTitle, lines, 0);
        page.isHeadPage = true;
        return page;
    }

    /**
     * Returns every page to the pool and empties the list; nothing may use those pages afterwards.
     */
    private static void releasePages(List<TxtPage> pages) {
        if (pages == null) {
            return;
        }
        for (TxtPage page : pages) {
            TxtPage.release(page);
        }
        pages.clear();
    }

    private void setCurPageList(List<TxtPage> pages) {
        // Setting the same list again must not release pages that are still in use.
        if (mCurPageList != pages) {
            releasePages(mCurPageList);
        }
        mCurPageList = pages;
    }

    /**
     * 排版当前章节并设置状态，不向外请求
     */
    private boolean loadCurChapterPages() {
        // A null list means the text is not available yet and gives LOADING; an empty one gives
        // EMPTY. No content is requested from here.
        List<TxtPage> pages = loadPageList(mCurChapterPos, mTextSize);
        setCurPageList(pages);
        if (pages == null) {
            mStatus = STATUS_LOADING;
            return false;
        }
        if (pages.isEmpty()) {
            mStatus = STATUS_EMPTY;
            return false;
        }
        mStatus = STATUS_FINISH;
        return true;
    }

    /**
     * 排版当前章节（mCurChapterPos）
     */
    boolean parseCurChapter() {
        return loadCurChapterPages();
    }

    /**
     * 进入下一章并排版
     */
    boolean parseNextChapter() {
        // The position changes before layout; during a turn, pageCancel restores it from
        // mCancelChapterPos.
        mCurChapterPos++;
        return loadCurChapterPages();
    }

    /**
     * 进入上一章并排版
     */
    boolean parsePrevChapter() {
        // prev only calls this when the chapter is above 1.
        mCurChapterPos--;
        return loadCurChapterPages();
    }

    // 页里正文的字数（不含标题）
    private static int getTextLength(TxtPage page) {
        int length = 0;
        for (int i = page.titleLines; i < page.lines.size(); i++) {
            length += page.lines.get(i).length();
        }
        return length;
    }

    /**
     * Example: pages with 300 and 280 body characters give an offset of 580 for page 2.
     */
    private static int getCharOffset(List<TxtPage> pages, int pagePos) {
        int offset = 0;
        for (int i = 0; i < pagePos && i < pages.size(); i++) {
            offset += getTextLength(pages.get(i));
        }
        return offset;
    }

    /**
     * Returns the first page whose running total passes the offset. With 250 characters per page,
     * offset 580 gives 250, 500, then 750 on page 2. An offset past the end gives the last page.
     */
    private static int findPageByOffset(List<TxtPage> pages, int offset) {
        int count = 0;
        for (int i = 0; i < pages.size(); i++) {
            count += getTextLength(pages.get(i));
            if (offset < count) {
                return i;
            }
        }
        return pages.size() - 1;
    }

    /**
     * Returns 0 for a missing or empty list, otherwise a position within the current pages.
     */
    private int clampPage(int pagePos) {
        if (mCurPageList == null || mCurPageList.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(pagePos, mCurPageList.size() - 1));
    }

    /**
     * 书签的页码是按书签的字号排的，换算成当前字号下的页码
     */
    private int findMarkPage(int pagePos, int textSize) {
        // Page 0, an unknown size or an unchanged size need no conversion; otherwise the chapter
        // is laid out at the bookmark's size to get a character offset, and that offset is located
        // in the current pages.
        if (pagePos <= 0 || textSize <= 0 || textSize == mTextSize) {
            return pagePos;
        }
        List<TxtPage> markPages = loadPageList(mCurChapterPos, textSize);
        if (markPages == null || markPages.isEmpty()) {
            return pagePos;
        }
        int offset = getCharOffset(markPages, Math.min(pagePos, markPages.size() - 1));
        releasePages(markPages);
        return findPageByOffset(mCurPageList, offset);
    }

    /**
     * 打开当前章节：读取记录或书签的页码，画出来并通知外面
     */
    private void openChapter() {
        // Any half-finished turn is dropped before the page list is replaced, so its snapshot
        // cannot restore pages that are about to be released.
        mPendingOpen = false;
        clearPending();
        boolean isSuccess = parseCurChapter();
        int pos = 0;
        if (isSuccess) {
            // A bookmark for this chapter takes priority over saved progress; the record's page
            // applies only on the first successful open and only in the record's chapter.
            if (mSkipMark != null && mSkipMark[0] == mCurChapterPos) {
                pos = findMarkPage(mSkipMark[1], mSkipMark[2]);
            } else if (!mRecordRestored && mRecord != null && mRecord.chapter == mCurChapterPos) {
                pos = mRecord.pagePos;
            }
            mSkipMark = null;
            mRecordRestored = true;
            // The stored page may exceed the count under the current font or height, so it is
            // clamped.
            pos = clampPage(pos);
            mCurPage = mCurPageList.get(pos);
        } else {
            mCurPage = null;
        }
        // Drawn even on failure so the loading or empty tip appears; the listener hears about page
        // count and position only when pages exist.
        mPageView.drawCurPage(false);
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mCurChapterPos);
            if (isSuccess) {
                mPageChangeListener.onPageCountChange(mCurPageList.size());
                mPageChangeListener.onPageChange(pos);
            }
        }
    }

    /**
     * 字号或高度变了，重新排版当前章节，停在原来读到的文字
     */
    private void relayout() {
        if (!isPrepared || isClose) {
            return;
        }
        clearPending();
        if (mStatus != STATUS_FINISH || mCurPage == null) {
            mPageView.drawCurPage(false);
            return;
        }
        // Page 0 is marked -1 so it stays page 0; an offset of 0 would land on the first page with
        // body characters and skip a head page that has none.
        int offset = mCurPage.position == 0 ? -1 : getCharOffset(mCurPageList, mCurPage.position);
        // Cleared first because loadCurChapterPages returns the old pages to the pool.
        mCurPage = null;
        if (!loadCurChapterPages()) {
            mPageView.drawCurPage(false);
            return;
        }
        int pos = offset < 0 ? 0 : findPageByOffset(mCurPageList, offset);
        mCurPage = mCurPageList.get(pos);
        mPageView.drawCurPage(false);
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageCountChange(mCurPageList.size());
            mPageChangeListener.onPageChange(pos);
        }
    }

    /*********************************** 翻页 ***********************************/

    private boolean canTurn() {
        // Blocks a new turn while the previous one is neither finished nor cancelled.
        return isPrepared && !isClose && !mTurnPending && mStatus != STATUS_OFFLINE;
    }

    private boolean hasNextChapter() {
        return mChapterCount == 0 || mCurChapterPos < mChapterCount;
    }

    /**
     * An in-chapter turn keeps the list and saves only the page. A chapter turn detaches the list
     * so the next setCurPageList sees null and does not release it.
     */
    private void beginTurn(boolean changeChapter) {
        mTurnPending = true;
        mCancelPage = mCurPage;
        mCancelChapterPos = mCurChapterPos;
        mCancelStatus = mStatus;
        if (changeChapter) {
            mCancelPageList = mCurPageList;
            mCurPageList = null;
        }
    }

    private void resetTurn() {
        mTurnPending = false;
        mCancelPageList = null;
        mCancelPage = null;
    }

    /**
     * Drops the snapshot without restoring it, releasing the saved list unless it is the current
     * one.
     */
    private void clearPending() {
        if (mTurnPending) {
            if (mCancelPageList != mCurPageList) {
                releasePages(mCancelPageList);
            }
            resetTurn();
        }
    }

    /**
     * 翻到上一页，换章时排版上一章并停在最后一页
     */
    boolean prev() {
        if (!canTurn()) {
            return false;
        }
        // In-chapter steps need a finished layout; from a loading or error screen prev falls
        // through and lays out the previous chapter.
        if (mStatus == STATUS_FINISH && mCurPage != null && mCurPage.position > 0) {
            beginTurn(false);
            mCurPage = mCurPageList.get(mCurPage.position - 1);
            return true;
        }
        if (mCurChapterPos <= 1) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNoPrev();
            }
            return false;
        }
        beginTurn(true);
        // Lands on the previous chapter's last page; if layout fails, mCurPage is null and true is
        // still returned so a status page is shown.
        if (parsePrevChapter()) {
            mCurPage = mCurPageList.get(mCurPageList.size() - 1);
        } else {
            mCurPage = null;
        }
        return true;
    }

    /**
     * 翻到下一页，换章时排版下一章；下一章不在本地时显示加载页并请求它
     */
    boolean next() {
        if (!canTurn()) {
            return false;
        }
        // Steps within the chapter only while a later page exists; otherwise moves on to the next
        // chapter.
        if (mStatus == STATUS_FINISH && mCurPage != null && mCurPage.position < mCurPageList.size() - 1) {
            beginTurn(false);
            mCurPage = mCurPageList.get(mCurPage.position + 1);
            return true;
        }
        if (!hasNextChapter()) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onNoNext();
            }
            return false;
        }
        beginTurn(true);
        // Lands on page 0 of the next chapter, or on the loading tip if its text is not available.
        if (parseNextChapter()) {
            mCurPage = mCurPageList.get(0);
        } else {
            mCurPage = null;
        }
        return true;
    }

    /**
     * 翻页取消，回到原来的页
     */
    void pageCancel() {
        if (!mTurnPending) {
            return;
        }
        // Only chapter turns saved a list; the list built for the turn goes back to the pool and
        // the old one returns.
        if (mCancelPageList != null) {
            releasePages(mCurPageList);
            mCurPageList = mCancelPageList;
        }
        mCurChapterPos = mCancelChapterPos;
        mStatus = mCancelStatus;
        mCurPage = mCancelPage;
        resetTurn();
    }

    /**
     * 翻页完成，通知章节和页码的变化
     */
    void turnFinish() {
        if (!mTurnPending) {
            return;
        }
        // Checked before the snapshot is dropped; a chapter turn then releases the old chapter's
        // pages.
        boolean isChapterChanged = mCancelChapterPos != mCurChapterPos;
        if (mCancelPageList != null) {
            releasePages(mCancelPageList);
        }
        resetTurn();
        if (mPageChangeListener == null) {
            return;
        }
        if (isChapterChanged) {
            mPageChangeListener.onChapterChange(mCurChapterPos);
            // A failed chapter turn leaves no list, so a page count of 0 is reported.
            mPageChangeListener.onPageCountChange(mCurPageList == null ? 0 : mCurPageList.size());
        }
        if (mCurPage != null) {
            mPageChangeListener.onPageChange(mCurPage.position);
        }
    }

    /*********************************** 绘制 ***********************************/

    private void applyColors() {
        // Night mode overrides the chosen style without replacing it, so leaving night mode brings
        // back mPageStyle.
        PageStyle style = isNightMode ? PageStyle.NIGHT : mPageStyle;
        mTextColor = ContextCompat.getColor(mContext, style.getFontColor());
        mBgColor = ContextCompat.getColor(mContext, style.getBgColor());
        mTextPaint.setColor(mTextColor);
        mTitlePaint.setColor(mTextColor);
        mTipPaint.setColor(mTextColor);
        // Paint.setColor also sets alpha, so the translucency must be applied after the colour.
        mTipPaint.setAlpha(0xAA);
        mBatteryPaint.setColor(mTextColor);
        mPageView.setBgColor(mBgColor);
    }

    private void redraw() {
        if (isPrepared && !isClose) {
            mPageView.drawCurPage(false);
        }
    }

    /**
     * 把当前页画到位图上
     */
    void drawPage(Bitmap bitmap, boolean isUpdate) {
        if (bitmap == null || !isPrepared || isClose) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mBgColor);
        // A missing page or any status other than finished shows the status tip with the chapter
        // title and battery bar but no page number.
        if (mStatus != STATUS_FINISH || mCurPage == null) {
            drawTips(canvas, null);
            drawStatus(canvas);
        } else if (mCurPage.isHeadPage) {
            drawHeadPage(canvas, mCurPage);
        } else {
            drawTips(canvas, mCurPage);
            drawContent(canvas, mCurPage);
        }
    }

    private void drawStatus(Canvas canvas) {
        String tip;
        switch (mStatus) {
            case STATUS_ERROR:
                tip = "加载失败";
                break;
            case STATUS_EMPTY:
                tip = "文章内容为空";
                break;
            case STATUS_OFFLINE:
                tip = "书籍已下线";
                break;
            default:
                tip = "正在拼命加载中...";
                break;
        }
        // Centred horizontally, with the baseline at half the display height.
        float x = (mDisplayWidth - mTextPaint.measureText(tip)) / 2;
        canvas.drawText(tip, x, mDisplayHeight / 2f, mTextPaint);
    }

    private void drawTips(Canvas canvas, TxtPage page) {
        // 顶部：章节名
        float tipTop = mNotchHeight + DisplayUtils.dip2px(mContext, 10) + mTipSize;
        String title = getChapterTitle(mCurChapterPos);
        if (!TextUtils.isEmpty(title)) {
            // The chapter title is cut to what fits in one line of the text width.
            int count = mTipPaint.breakText(title, true, mVisibleWidth, null);
            canvas.drawText(title.substring(0, count), mMarginWidth, tipTop, mTipPaint);
        }
        // 底部：电池、时间、页码
        float tipBottom = mDisplayHeight - DisplayUtils.dip2px(mContext, 10);
        int batteryWidth = DisplayUtils.dip2px(mContext, 20);
        int batteryHeight = DisplayUtils.dip2px(mContext, 10);
        // At least 1px, so the outline stays visible on low-density screens.
        int border = Math.max(1, DisplayUtils.dip2px(mContext, 1));
        RectF outer = new RectF(mMarginWidth, tipBottom - batteryHeight, mMarginWidth + batteryWidth, tipBottom);
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        mBatteryPaint.setStrokeWidth(border);
        canvas.drawRect(outer, mBatteryPaint);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        // The battery nub sits on the right edge, spanning the middle half of the height.
        canvas.drawRect(outer.right, outer.top + batteryHeight / 4f, outer.right + border * 2, outer.bottom - batteryHeight / 4f, mBatteryPaint);
        // Example: a 40px battery with a 2px border has a 32px interior; level 75 fills 24px. The
        // level is clamped to 0..100.
        float innerWidth = (batteryWidth - border * 4) * Math.max(0, Math.min(100, mBatteryLevel)) / 100f;
        canvas.drawRect(outer.left + border * 2, outer.top + border * 2, outer.left + border * 2 + innerWidth, outer.bottom - border * 2, mBatteryPaint);

        String time = mTimeFormat.format(new Date());
        canvas.drawText(time, outer.right + DisplayUtils.dip2px(mContext, 8), tipBottom, mTipPaint);

        if (page != null && mCurPageList != null) {
            // One-based page counter, for example "3/12".
            String percent = (page.position + 1) + "/" + mCurPageList.size();
            canvas.drawText(percent, mDisplayWidth - mMarginWidth - mTipPaint.measureText(percent), tipBottom, mTipPaint);
        }
    }

    private void drawHeadPage(Canvas canvas, TxtPage page) {
        float top = mDisplayHeight / 3f;
        String bookTitle = page.bookTitle == null ? "" : page.bookTitle;
        int count = mTitlePaint.breakText(bookTitle, true, mVisibleWidth, null);
        String titleLine = bookTitle.substring(0, count);
        canvas.drawText(titleLine, (mDisplayWidth - mTitlePaint.measureText(titleLine)) / 2, top, mTitlePaint);
        top += mTitleSize * 2;
        for (String line : page.lines) {
            canvas.drawText(line, (mDisplayWidth - mTipPaint.measureText(line)) / 2, top, mTipPaint);
            top += mTipSize * 2;
        }
    }

    /**
     * Must match loadPages' spacing: each line advances its size before drawing, then a full size
     * after a paragraph or title end, or half a size inside one.
     */
    private void drawContent(Canvas canvas, TxtPage page) {
        int textInterval = mTextSize / 2;
        int titleInterval = mTitleSize / 2;
        float top = mMarginTop;
        for (int i = 0; i < page.titleLines && i < page.lines.size(); i++) {
            String line = page.lines.get(i);
            top += mTitleSize;
            canvas.drawText(line, mMarginWidth, top, mTitlePaint);
            top += (i == page.titleLines - 1) ? mTitleSize : titleInterval;
        }
        for (int i = page.titleLines; i < page.lines.size(); i++) {
            String line = page.lines.get(i);
            boolean isParaEnd = line.endsWith("\n");
            top += mTextSize;
            // The "\n" marker is stripped before drawing.
            canvas.drawText(isParaEnd ? line.substring(0, line.length() - 1) : line, mMarginWidth, top, mTextPaint);
            top += isParaEnd ? mTextSize : textInterval;
        }
    }

    /*********************************** 对外 ***********************************/

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public void bookOffline() {
        // Offline stops all turning through canTurn until another status is set.
        mStatus = STATUS_OFFLINE;
        redraw();
    }

    public void chapterError() {
        mStatus = STATUS_ERROR;
        redraw();
    }

    public void chapterEmpty() {
        mStatus = STATUS_EMPTY;
        redraw();
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    /**
     * 换到另一章时先显示加载页，内容到了以后由 skipToChapter 打开
     */
    public void setCurChapterPos(int chapterPos) {
        // Re-selecting the current chapter does nothing; otherwise pages are dropped and the
        // loading tip stays until skipToChapter opens the chapter.
        if (chapterPos == mCurChapterPos) {
            return;
        }
        clearPending();
        setCurPageList(null);
        mCurPage = null;
        mCurChapterPos = chapterPos;
        mCurChapterTitle = null;
        mStatus = STATUS_LOADING;
        redraw();
    }

    public int getChapterCount() {
        return mChapterCount;
    }

    public void setChapterCount(int chapterCount) {
        mChapterCount = chapterCount;
    }

    public int getPagePos() {
        // 0 when no page is showing.
        return mCurPage == null ? 0 : mCurPage.position;
    }

    /**
     * 打开章节（内容已经在本地）
     */
    public void skipToChapter(int chapter) {
        if (isClose) {
            return;
        }
        // Opening waits for a display size; prepareDisplay finishes it through mPendingOpen.
        mCurChapterPos = chapter;
        mPendingOpen = true;
        if (isPrepared) {
            openChapter();
        }
    }

    /**
     * 打开书签所在的章节和页
     */
    public void skipToMark(int chapter, int pagePos, int textSize) {
        // Stored before skipping so openChapter, immediate or deferred, can use it.
        mSkipMark = new int[]{chapter, pagePos, textSize};
        skipToChapter(chapter);
    }

    public boolean skipToPrePage() {
        return mPageView.autoPrevPage();
    }

    public boolean skipToNextPage() {
        return mPageView.autoNextPage();
    }

    /**
     * false：不显示第一章前面的书籍首页（继续阅读时）
     */
    public void setChapterOpen(boolean isOpen) {
        // Takes effect at the next layout of chapter 1.
        isChapterOpen = isOpen;
    }

    /**
     * 换一本书：回到这本书的阅读记录
     */
    public void resetBookId(String bookId) {
        // Drops all state of the previous book; the new record's page is applied once at the next
        // open, and no chapter is opened here.
        clearPending();
        setCurPageList(null);
        mCurPage = null;
        mBookId = bookId;
        mRecord = SettingManager.getInstance().getCurReadProgress(bookId);
        mRecordRestored = false;
        mCurChapterPos = mRecord.chapter > 0 ? mRecord.chapter : 1;
        mChapterCount = 0;
        mStatus = STATUS_LOADING;
        mBookTitle = null;
        mCurChapterTitle = null;
        mCpEntity = null;
        mSkipMark = null;
        mPendingOpen = false;
        redraw();
    }

    public void setBookTitle(String bookTitle) {
        mBookTitle = bookTitle;
    }

    public void setCurChapterTitle(String title) {
        mCurChapterTitle = title;
    }

    public String getCurChapterTitle() {
        return getChapterTitle(mCurChapterPos);
    }

    public void setHeadpageInfo(CpEntity cpEntity) {
        mCpEntity = cpEntity;
    }

    /**
     * 当前页开头的文字（书签的摘要）
     */
    public String getHeadLine() {
        // Returns an empty string with no page, or the book title on the head page.
        if (mCurPage == null) {
            return "";
        }
        if (mCurPage.isHeadPage) {
            return mCurPage.bookTitle;
        }
        StringBuilder builder = new StringBuilder();
        // Appending stops once 30 characters are reached, so the result can exceed 30 by up to one
        // line and can include "\n" markers.
        for (int i = mCurPage.titleLines; i < mCurPage.lines.size() && builder.length() < 30; i++) {
            builder.append(mCurPage.lines.get(i));
        }
        return builder.toString();
    }

    public void setTextSize(int textSize) {
        // Saved as the default, then paints are resized and the chapter laid out again at the same
        // place in the text.
        mTextSize = textSize;
        SettingManager.getInstance().saveFontSize(textSize);
        setUpTextParams();
        relayout();
    }

    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        SettingManager.getInstance().setPageMode(pageMode);
        mPageView.setPageMode(pageMode);
        redraw();
    }

    public void setPageStyle(PageStyle pageStyle) {
        mPageStyle = pageStyle;
        SettingManager.getInstance().setPageStyle(pageStyle);
        applyColors();
        redraw();
    }

    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        SettingManager.getInstance().saveIsNight(nightMode);
        applyColors();
        redraw();
    }

    /**
     * 页面可见的高度（去掉底部广告）
     */
    public void setVisibleHeight(int visibleHeight) {
        // Recomputes the text area, which can change isPrepared, then lays out again; 0 removes
        // the limit.
        mVisibleHeightLimit = visibleHeight;
        updateDisplaySize();
        relayout();
    }

    public void updateBattery(int level) {
        mBatteryLevel = level;
        if (isPrepared && !isClose) {
            mPageView.drawCurPage(true);
        }
    }

    public void updateTime() {
        if (isPrepared && !isClose) {
            mPageView.drawCurPage(true);
        }
    }

    /**
     * 保存阅读记录（章节和页码）
     */
    public void saveRecord() {
        // Saves only while a finished page is showing; the page number follows the current font
        // size, not the one in any bookmark.
        if (mCurPage == null || mStatus != STATUS_FINISH || TextUtils.isEmpty(mBookId)) {
            return;
        }
        BookRecordBean record = new BookRecordBean();
        record.bookId = mBookId;
        record.chapter = mCurChapterPos;
        record.pagePos = mCurPage.position;
        SettingManager.getInstance().saveReadProgress(record);
    }

    /**
     * Afterwards relayout, drawing, turning and skipToChapter do nothing, and no method here sets
     * isClose back to false.
     */
    public void closeBook() {
        clearPending();
        isClose = true;
        setCurPageList(null);
        mCurPage = null;
    }

    /**
     * Callbacks from this class fire on the thread that opens chapters or finishes turns; chapter
     * positions start at 1 and page positions at 0.
     */
    public interface OnPageChangeListener {
        /**
         * 章节变了，pos 从1开始
         */
        void onChapterChange(int pos);

        /**
         * 请求几个章节的内容
         */
        void requestChapters(List<TxtChapter> requestChapters);

        /**
         * 请求当前章节的内容
         */
        void requestChapter(int chapter);

        /**
         * 章节的页数变了
         */
        void onPageCountChange(int count);

        /**
         * 页码变了，从0开始
         */
        void onPageChange(int pos);

        /**
         * 第一章第一页再往前翻
         */
        void onNoPrev();

        /**
         * 最后一章最后一页再往后翻
         */
        void onNoNext();
    }
}
