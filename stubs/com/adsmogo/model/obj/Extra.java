/*
 * Stand-in for the ad-mediation SDK's config extras (lost): close button switch and banner
 * transition type.
 */
package com.adsmogo.model.obj;

public class Extra {
	public int closeAdOn;
	public int transition;
}
