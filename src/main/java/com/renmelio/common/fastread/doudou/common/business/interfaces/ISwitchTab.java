package com.renmelio.common.fastread.doudou.common.business.interfaces;

/**
 * A tab page with inner tabs; the main screen selects one of them.
 */
public interface ISwitchTab {
    void switchTab(int index);
}
