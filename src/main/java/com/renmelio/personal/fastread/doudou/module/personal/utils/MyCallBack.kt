/*
 * Single-method listener that PaymentVersion notifies with 0 or 1 as its reward flow ends.
 */
package com.renmelio.personal.fastread.doudou.module.personal.utils

interface MyCallBack {
    fun onCallBack(type: Int)
}
