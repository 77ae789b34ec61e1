package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

const val AD_TIME_OUT  = 3000

const val AD_SPLASH_TT = "ad_splash_tt"
