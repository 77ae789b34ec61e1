// Stand-in for Tencent GDT ads (com.qq.e.ads.banner): a banner ad view. It shows the plain placeholder
// ("广告"); destroy() releases it.
package com.qq.e.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.parseColor("#37474F"));
        ad.setBackgroundColor(Color.parseColor("#B0BEC5"));
        ad.setMinHeight((int) (context.getResources().getDisplayMetrics().density * 50));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void destroy() {
        removeAllViews();
    }
}
