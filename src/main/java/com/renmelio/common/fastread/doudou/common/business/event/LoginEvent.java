/*
 * Creating this event refreshes the ad config and, when ARouter resolves an IMakeMoneyService,
 * reinitialises its make-money config.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;

public class LoginEvent {
  public String is_new_user;

  public LoginEvent() {

    ADConfigs.updateAdConfig(true);

    // A null lookup means no implementation is routed, so the init is skipped.
    if(ARouter.getInstance().navigation(IMakeMoneyService.class) != null) {
      ARouter.getInstance().navigation(IMakeMoneyService.class).initMakeMoneyConfig();
    }

  }
}
