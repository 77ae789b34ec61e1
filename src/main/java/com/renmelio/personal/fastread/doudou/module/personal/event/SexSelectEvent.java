/*
 * Declares an empty class, so an instance carries nothing but its type.
 */
package com.renmelio.personal.fastread.doudou.module.personal.event;

public class SexSelectEvent {
}
