/*
 * Arguments key under which ChargeFragment stores its mode.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

const val KEY_TYPE = "charge_type"
