// Stand-in for QQ connect (com.tencent.tauth): result of Tencent.login and UserInfo.getUserInfo.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
