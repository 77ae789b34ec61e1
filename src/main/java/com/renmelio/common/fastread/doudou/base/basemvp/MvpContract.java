/*
 * Groups the presenter's attach and detach contract with a marker view interface.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

public interface MvpContract {
    interface Presenter<T> {
        void attachView(T view);

        /**
         * 这里要做解绑定的处理，
         */
        void detachView();
    }

    interface MvpView {

    }

}
