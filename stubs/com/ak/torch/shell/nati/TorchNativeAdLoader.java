// Stand-in for 360 Torch ads (com.ak.torch.shell.nati): a native ad loader; destroy() releases it.
package com.ak.torch.shell.nati;

public class TorchNativeAdLoader {
    private boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
