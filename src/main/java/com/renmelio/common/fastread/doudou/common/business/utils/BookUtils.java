/*
 * Static helpers that turn book data into display text and view styling: reading progress and
 * percentages, counts above ten thousand, dates from second-based timestamps, category labels,
 * writing status, ranking numbers and text colors. processJump sends a numeric jump type either to
 * the reader through ReaderJumpConfig or to an ARouter page. No method keeps state, and the
 * helpers that parse numbers throw NumberFormatException on non-numeric text.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookUtils {

    /**
     * 获取阅读进度
     *
     * @param readedChapterNum 已阅读的章节数
     * @param allChapterNum    总的阅读章节数
     * @return 阅读进度
     */
    public static String getReadProgress(String readedChapterNum, String allChapterNum) {
        // Null or empty counts become 0, while non-numeric text throws NumberFormatException.
        int readedNum = !TextUtils.isEmpty(readedChapterNum) ? Integer.parseInt(readedChapterNum) : 0;
        int allNum = !TextUtils.isEmpty(allChapterNum) ? Integer.parseInt(allChapterNum) : 0;
        DecimalFormat df = new DecimalFormat("#0.00");
        // The early return also keeps the division below from dividing by zero.
        if (allNum == 0 || readedNum == 0){
            return "0%";
        }else {
            // The read count is capped at the total, so the result never goes above 100%: 3 of 8
            // gives 37.50%, and 12 of 8 gives 100.00%.
            return df.format(((readedNum > allNum ? allNum : readedNum) * 100f / allNum)) + "%";
        }
    }

    /**
     * 格式化服务器时间
     *
     * @param timeStamp 时间戳
     * @param format    格式化字符
     * @return 格式化后的日期
     */
    public static String formatServerTime(long timeStamp, String format) {

        // The timestamp is in seconds, so it is multiplied by 1000 for Date's milliseconds, and
        // the text uses the device's default time zone and locale.
        return new SimpleDateFormat(format).format(new Date(timeStamp * 1000));
    }

    /**
     * 跳转
     *
     * @param context  上下文
     * @param jumpType 跳转类型
     * @param jumpUrl  跳转地址
     */
    public static void processJump(Context context, int jumpType, String jumpUrl) {
        // Only types 1, 2 and 4 act, and any other value does nothing. jumpUrl carries a book id
        // for types 1 and 4 and a web address for type 2.
        switch (jumpType) {
            case 1:// 进入阅读
                ReaderInputParams readerInputParams = new ReaderInputParams();
                readerInputParams.book_id = jumpUrl;
                ReaderJumpConfig.startReaderActivity(context, readerInputParams);
                break;
            case 2:// 外链
                ARouterUtils.toActivity("/common/h5", "url", jumpUrl);
                break;
            case 4:// 进入书籍详情页
                ARouterUtils.toActivity("/book/detail", "book_id", jumpUrl);
                break;
            default:
                break;
        }
    }

    /**
     * 超过一万展示
     */
    public static String formatNum(String num){
        if(TextUtils.isEmpty(num)){
            return "0";
        }
        // Counts above 10000 are shown in units of 万, rounded to a whole number: 123456 gives 12万.
        // A count of exactly 10000 is returned as given.
        DecimalFormat df = new DecimalFormat("#0");
        long n = Long.parseLong(num);
        if(n > 10000){
            return df.format(n / 10000f) + "万";
        }else{
            return num;
        }
    }

    /**
     * 获取书籍标签
     */
    public static String getBookLabel(BookInfo bookinfo){
        if(bookinfo == null){
            return "";
        }

        // The second-level category wins over the first, and with neither set the label is empty.
        if(bookinfo.category_id_2 != null){
            return bookinfo.category_id_2.name;
        }else if(bookinfo.category_id_1 != null){
            return bookinfo.category_id_1.name;
        }else{
            return "";
        }
    }

    public static String getBookStatus(BookInfo bookinfo){
        if(bookinfo == null){
            return "连载中";
        }
        // Only a writing_process of exactly "0" counts as ongoing, so any other value, null
        // included, reads as finished, while a null book reads as ongoing.
        if("0".equals(bookinfo.writing_process)){
            return "连载中";
        }else{
            return "已完结";
        }
    }

    public static void setStatusBg(SuperTextView tv, BookInfo bookinfo){
        // Color 0 is fully transparent, so the text and stroke disappear and only the status
        // background image shows; bookinfo must not be null here.
        tv.setStrokeColor(0);
        tv.setTextColor(0);
        if("0".equals(bookinfo.writing_process)){
            tv.setBackgroundResource(R.mipmap.ic_book_status_starting);
        }else{
            tv.setBackgroundResource(R.mipmap.ic_book_status_finished);
        }
    }

    public static void setStatusImgBg(ImageView img, BookInfo bookinfo){
        if("0".equals(bookinfo.writing_process)){
            img.setImageResource(R.mipmap.ic_book_status_starting);
        }else{
            img.setImageResource(R.mipmap.ic_book_status_finished);
        }
    }


    /**
     * Turns a zero-based position into a two-digit rank: 0 gives 01, 8 gives 09 and 9 gives 10.
     */
    public static String getRankingNum(int position){
        if(position < 9){
            return "0" + (position + 1);
        }else{
            return (position + 1) + "";
        }
    }

    public static String getPercentStr(int n,int all){
        DecimalFormat df = new DecimalFormat("#0");
        // Uses the same capping as getReadProgress but rounds to a whole percent: 1 of 3 gives
        // 33%.
        if(all == 0 || n == 0){
            return "0%";
        }else{
            return df.format(((n > all ? all : n) * 100f / all)) + "%";
        }
    }

    public static void parseColor(TextView tv,String color){
        if(TextUtils.isEmpty(color)){
            return;
        }
        // Only strings that start with # and have 7 or 9 characters, the #RRGGBB and #AARRGGBB
        // lengths, are applied, and anything else leaves the text color unchanged.
        if(tv != null && (color.length() == 7 || color.length() == 9) && color.startsWith("#")){
            tv.setTextColor(Color.parseColor(color));
        }
    }
}
