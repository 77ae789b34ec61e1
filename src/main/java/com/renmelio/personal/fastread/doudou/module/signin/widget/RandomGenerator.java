/*
 * Draws from one static java.util.Random shared by all instances: floats in [0, x) or between two
 * bounds, ints in [0, x).
 */
package com.renmelio.personal.fastread.doudou.module.signin.widget;

import java.util.Random;

public class RandomGenerator {

    private static final Random RANDOM = new Random();

    /**
     * Bounds may come in either order; getRandom(20, 15) also gives [15, 20).
     */
    public float getRandom(final float x, final float y) {
        final float smaller = Math.min(x, y);
        final float bigger = Math.max(x, y);
        return getRandom(bigger - smaller) + smaller;
    }

    public float getRandom(final float x) {
        return RANDOM.nextFloat() * x;
    }

    public int getRandom(final int x) {
        return RANDOM.nextInt(x);
    }
}
