/*
 * Models one falling, spinning chip: it starts at a random point, and each draw call first moves
 * it 15 to 20 pixels along a nearly downward angle that drifts slightly, adds a random rotation
 * step, then paints the given bitmap through a rotate-then-translate Matrix.
 */
package com.renmelio.personal.fastread.doudou.module.signin.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class ChipFlake {

    private static final float ANGE_RANGE = 0.1F;
    private static final float HALF_ANGLE_RANGE = ANGE_RANGE / 2F;
    private static final float HALF_PI = (float) (Math.PI / 2.0);
    /**
     * Bounds the per-frame drift to ±25/10000, at most 0.0025 radians.
     */
    private static final float ANGLE_DIVISOR = 10000F;

    private static final float ANGLE_SEED = 25.0F;
    /**
     * The partical moving speed.
     */
    private static final float INCREMENT_LOWER = 15.0F;
    private static final float INCREMENT_UPPER = 20.0F;

    /** The size of a particle. */
    private static final float FLAKE_SIZE_LOWER = 7.0F;
    private static final float FLAKE_SIZE_UPPER = 20.0F;

    private final RandomGenerator mRandom;
    private final Point mPosition;
    private final float mIncrement;
    private final float mFlakeSize;

    private final Paint mPaint;
    private Matrix matrix = new Matrix();

    private float  degrees;

    /**
     * Rotation steps in degrees, one picked per move; five of nine are 1 or 2, the rest 35 to 38.
     */
    private float[] speed = {1,1,1,2,2,35,36,37,38};

    /**
     * The moving angle in radians.
     */
    private float mAngle;


    private ChipFlake(final RandomGenerator random, final Point point,
                      final float angle, final float increment,
                      final float flakeSize, final Paint paint) {
        mRandom = random;
        mPosition = point;
        mIncrement = increment;
        mFlakeSize = flakeSize;
        mPaint = paint;
        mAngle = angle;
    }

    /**
     * x and y must be positive, since RandomGenerator's int overload calls nextInt, which rejects
     * a bound of zero or less.
     */
    public static ChipFlake create(final int x, final int y, final Paint paint) {

        final RandomGenerator random = new RandomGenerator();

        final int posX = (int) random.getRandom(x);
        final int posY = (int) random.getRandom(y);
        final Point position = new Point(posX, posY);

        // getRandom(25)/25 lies in [0, 1); scaled by 0.1 and shifted by HALF_PI - 0.05 the angle
        // lands in [1.5208, 1.6208) radians, about 87 to 93 degrees, nearly straight down on a
        // canvas.
        final float angle = random.getRandom(ANGLE_SEED) / ANGLE_SEED * ANGE_RANGE
                + HALF_PI - HALF_ANGLE_RANGE;

        final float increment = random.getRandom(INCREMENT_LOWER, INCREMENT_UPPER);

        final float flakeSize = (float) random.getRandom(FLAKE_SIZE_LOWER, FLAKE_SIZE_UPPER);

        return new ChipFlake(random, position, angle, increment, flakeSize, paint);
    }

    public void draw(final Canvas canvas,Bitmap bitmap) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        move(width, height);
        matrix.reset();
        matrix.setRotate(degrees, bitmap.getWidth()/2, bitmap.getHeight()/2);
        // Drawn shifted up by the canvas height, so a start y in [0, height) begins above the view
        // and falls into it.
        matrix.postTranslate(mPosition.x, mPosition.y-height);
        canvas.drawBitmap(bitmap,matrix,mPaint);
    }

    private void move(final int screenWidth, final int screenHeight) {
        final double x = mPosition.x;
        final double increment = mIncrement;
        final double cos = Math.cos(this.mAngle);
        final double y = mPosition.y;
        final double sin = Math.sin(this.mAngle);
        degrees += speed[mRandom.getRandom(speed.length)];
        mAngle += mRandom.getRandom(-ANGLE_SEED, ANGLE_SEED) / ANGLE_DIVISOR;
        // Truncation to int loses sub-pixel steps: at angle 1.5208 with increment 15 the x step is
        // about 0.75, so x = 100 gives 100.75 and stays 100.
        mPosition.set((int) (x + increment * cos), (int) (y + increment * sin));
    }

    private boolean isInside(final int screenWidth, final int screenHeight) {
        final int x = mPosition.x;
        final int y = mPosition.y;
        return !(x < 0 - mFlakeSize - 1 || x + mFlakeSize > screenWidth
                || y < 0 - mFlakeSize - 1 || y - mFlakeSize >= screenHeight);
    }

    private void reset(final int screenWidth) {
        mPosition.x = (int) mRandom.getRandom(screenWidth);
        mPosition.y = (int) (0 - mFlakeSize - 1);
        mAngle = mRandom.getRandom(ANGLE_SEED) / ANGLE_SEED * ANGE_RANGE
                + HALF_PI - HALF_ANGLE_RANGE;
    }

}
