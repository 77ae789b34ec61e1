/*
 * Names the page-turn animations; PageView passes one to PageAnimation.create.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

/**
 * 翻页模式：仿真、覆盖、平移、无动画。序号存放在设置里，顺序不能变
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE
}
