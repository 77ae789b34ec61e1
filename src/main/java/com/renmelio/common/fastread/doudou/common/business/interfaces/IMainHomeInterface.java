/*
 * Callbacks for a home screen: toggle edit mode and show a red point.
 */
package com.renmelio.common.fastread.doudou.common.business.interfaces;

public interface IMainHomeInterface {

    void setEditable(boolean editable);

    void setRedPoint();
}
