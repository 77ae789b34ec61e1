/*
 * A loading view that can also show an error or loaded content.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

/**
 * 用于需要显示布局的
 */
public interface ContentView<T> extends LoadingView{

    void showError(int type, String message);

    void showContent(T t);
}
