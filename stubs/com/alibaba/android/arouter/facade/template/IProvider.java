// Stand-in for ARouter (arouter-api): a service found by ARouter.navigation(Class). One instance
// per class; init(Context) runs once, when it is first asked for.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
