/*
 * Collects, at construction, the device and user attributes sent with an ad request: a hashed
 * device id, sex, a network code, coordinates and city. Age, education and income stay null
 * because nothing in the class assigns them.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit

import android.text.TextUtils
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.util.LocationUtils
import com.renmelio.common.fastread.doudou.common.util.MD5Util
import com.renmelio.common.fastread.doudou.common.util.NetUtils

class BxmAdRequestParams {

    val imei: String?
    val sex: Int
    val netEnv: Int
    val position: String?
    val city: String?
    var age: Int? = null
        private set
    var education: Int? = null
        private set
    var income: String? = null
        private set
    /**
     * Reading this before the caller assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var adPositionId: String

    init {
        this.imei = MD5Util.md5(UserUtils.getDeviceId())
        // Any stored login sex other than "1", including null, becomes 0.
        this.sex = if (TextUtils.equals(MMKVUserManager.getInstance().loginSex, "1")) "1".toInt() else "0".toInt()
        // Maps the NetUtils network state to the network code sent with the ad request
        this.netEnv = when (NetUtils.getNetworkState(Xutils.getContext())) {
            1 -> 2
            4 -> 1
            else -> 0
        }
        this.position = LocationUtils.getLatLong(Xutils.getContext())
        this.city = LocationUtils.getCity(Xutils.getContext())
    }

}
