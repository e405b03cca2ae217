/*
 * Enumerates three gender values, UNKNOWN, MALE and FEMALE, with ordinals 0, 1 and 2.
 */
package com.adsmogo.util;

public enum Gender {
	UNKNOWN, MALE, FEMALE
}
