// Stand-in for InMobi 9.x (com.inmobi.ads): facts about a loaded ad; the reward it grants.
package com.inmobi.ads;

public class AdMetaInfo {
    private final double rewards;

    AdMetaInfo(double rewards) {
        this.rewards = rewards;
    }

    public double getRewards() {
        return rewards;
    }
}
