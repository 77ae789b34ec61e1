/*
 * Draws a looping shower of 40 chip images: when its size changes it creates 40 ChipFlakes spread
 * over the view, and each onDraw advances and paints every flake, then posts an invalidate 5 ms
 * later so drawing repeats.
 */
package com.renmelio.personal.fastread.doudou.module.signin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.personal.fastread.doudou.R;

public class ChipView extends View {

    private static final int NUM_CHIPFLAKES = 40;
    /**
     * Seven chip bitmaps are decoded from application resources when each view instance is
     * constructed.
     */
    Resources res = Xutils.getContext().getResources();
    Bitmap bmp1 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_1);
    Bitmap bmp2 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_2);
    Bitmap bmp3 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_3);
    Bitmap bmp4 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_4);
    Bitmap bmp5 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_5);
    Bitmap bmp6 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_6);
    Bitmap bmp7 = BitmapFactory.decodeResource(res, R.mipmap.ic_chip_7);


    private ChipFlake[] mChipFlakes;
    private static final int DELAY = 5;

    public ChipView(Context context) {
        super(context);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes are rebuilt only on a real size change, and the new set starts over at fresh
        // random positions.
        if (w != oldw || h != oldh) {
            initChip(w, h);
        }
    }

    private void initChip(final int w, final int h) {

        // One anti-aliased Paint is shared by all 40 flakes.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mChipFlakes = new ChipFlake[NUM_CHIPFLAKES];
        for (int i = 0; i < mChipFlakes.length; i++) {
            mChipFlakes[i] = ChipFlake.create(w, h, paint);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);


        // mChipFlakes is created in onSizeChanged, so drawing relies on a size change having come
        // first.
        for (int i = 0; i < mChipFlakes.length; i++) {
            final ChipFlake chipFlake = mChipFlakes[i];
            // Splits the 40 flakes into bitmap groups: indices 0-5 use chip 1, 6-9 chip 2, 10-15
            // chip 3, 16-20 chip 4, 21-26 chip 5, 27-34 chip 6 and 35-39 chip 7, totals 6, 4, 6,
            // 5, 6, 8 and 5.
            if(i<6) {
                chipFlake.draw(canvas,bmp1);
            }else if(i<10) {
                chipFlake.draw(canvas,bmp2);
            }else if(i<16) {
                chipFlake.draw(canvas, bmp3);
            }else if(i<21) {
                chipFlake.draw(canvas, bmp4);
            }else if(i<27) {
                chipFlake.draw(canvas, bmp5);
            }else if(i<35) {
                chipFlake.draw(canvas, bmp6);
            }else if(i<40) {
                chipFlake.draw(canvas, bmp7);
            }
        }
        // Each frame schedules the next: the runnable only calls invalidate, which leads to
        // another onDraw.
        getHandler().postDelayed(runnable,DELAY);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

}
