package com.renmelio.common.fastread.doudou.common.hotfix;

/**
 * Hot-fix patches. This build ships no patch library and no patch service, so there is never a
 * patch to look for.
 */
public class PatchUtils {

    public static void checkPatch() {
    }
}
