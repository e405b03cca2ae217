/*
 * Three custom-event platform slots, declared in this order.
 */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
	AdsMogoCustomEventPlatform_1,
	AdsMogoCustomEventPlatform_2,
	AdsMogoCustomEventPlatform_3
}
