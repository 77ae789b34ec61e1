// Stand-in for 360 Torch ads (com.ak.torch.shell): SDK init.
package com.ak.torch.shell;

import android.content.Context;

public final class TorchAd {
    private static Context sContext;

    private TorchAd() {
    }

    /** The flags (personalised ads, debug) change nothing in the stand-in. */
    public static void initSdk(Context context, boolean personalized, boolean debug) {
        sContext = context.getApplicationContext();
    }
}
