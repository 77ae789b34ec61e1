/*
 * Reading themes, each pairing a text colour with a background colour.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import com.renmelio.books.fastread.doudou.R;

/**
 * 阅读主题：文字颜色和背景颜色。顺序与 ThemeManager 的常量一致（序号存放在 "readTheme"）
 */
public enum PageStyle {
    NORMAL(R.color.read_font_white, R.color.read_theme_white),
    YELLOW(R.color.read_font_yellow, R.color.read_theme_yellow),
    GREEN(R.color.read_font_green, R.color.read_theme_green),
    LEATHER(R.color.read_font_leather, R.color.read_theme_leather),
    GRAY(R.color.read_font_gray, R.color.read_theme_gray),
    NIGHT(R.color.read_font_night, R.color.read_theme_night);

    /**
     * Both fields hold R.color resource ids, not resolved colour values, so a caller has to
     * resolve them through Resources before painting.
     */
    private int fontColor;
    private int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
