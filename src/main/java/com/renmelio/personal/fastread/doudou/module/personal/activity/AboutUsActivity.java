/*
 * Screen routed at /personal/about_us that shows the app name followed by the version name.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.personal.fastread.doudou.R;

/**
 * 关于我们：应用名与版本号
 */
@Route(path = "/personal/about_us")
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, which would otherwise not find the
        // about_version view.
        setContentView(R.layout.activity_about_us);
        setTitle("关于我们");
        TextView version = findViewById(R.id.about_version);
        // For version name 1.2.0 the text is the app name followed by " v1.2.0".
        version.setText(getString(R.string.app_name) + " v" + Utils.getVersionName(this));
    }
}
