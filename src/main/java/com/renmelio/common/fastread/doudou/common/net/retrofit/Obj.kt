/*
 * Marks a query parameter for the object-to-form conversion done at runtime.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Obj
