/*
 * Shows a QR code image read from the app's disk cache, and is opened through actionStart.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.earn.fastread.doudou.R;

import java.io.File;

public class Face2FaceActivity extends BaseActivity {
    ImageView mErcode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face2face_layout);
        mErcode = findViewById(R.id.ercode);
        setTitle("面对面邀请");
        File qrCodeFile = new File(Utils.getDiskCacheDir(getActivity(), "ercode"), "ercode");
        // With no cached file named ercode the image view stays empty; decodeFile returns null for
        // a file it can't decode, which also leaves it blank.
        if(qrCodeFile.exists()) {
            mErcode.setImageBitmap(BitmapFactory.decodeFile(qrCodeFile.getPath()));
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, Face2FaceActivity.class);
        context.startActivity(intent);
    }
}
