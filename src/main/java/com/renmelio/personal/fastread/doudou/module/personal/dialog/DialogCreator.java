/*
 * Builds a daily pop-up dialog that shows a remote image and opens a link when the image is
 * tapped. getEveryDayDialog makes the close button and outside touches cancel the dialog and loads
 * the image through GlideImageLoader. It returns the dialog without showing it, so the caller must
 * call show.
 */
package com.renmelio.personal.fastread.doudou.module.personal.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.versioncheck.BaseDialog;
import com.renmelio.personal.fastread.doudou.R;

public class DialogCreator {
    public static BaseDialog getEveryDayDialog(Context context, String imageUrl, String jumpUrl) {
        BaseDialog dialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_every_day);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.findViewById(R.id.close);
        view.setOnClickListener(v -> {
            dialog.cancel();
        });
        ImageView imageView = dialog.findViewById(R.id.ivContent);

        // Corners are rounded by 7 dp converted to pixels for the screen. The same default picture
        // stands in while loading and on error, and the disk cache strategy is ALL.
        GlideImageLoader.load(imageUrl, imageView,new GlideImageConfig.Builder()
                        .setRoundedRadius(DisplayUtils.dip2px(context, 7))
                        .setCropType(0)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(Integer.valueOf(R.mipmap.ic_default_pic))
                        .setErrorResId(Integer.valueOf(R.mipmap.ic_default_pic))
                        .setAnimResId(Integer.valueOf(R.anim.fade_out))
                        .setDiskCacheStrategy(GlideImageConfig.DiskCache.ALL)
                        .setPriority(GlideImageConfig.LoadPriority.NORMAL)
                        .build());

        // A tap on the image routes jumpUrl through UrlRouter and then cancels the dialog.
        imageView.setOnClickListener((v) -> {
            UrlRouter.from(context).jump(jumpUrl);
            dialog.cancel();
        });
        return dialog;
    }
}
