/*
 * Stand-in for the ad-mediation SDK's ad counters (lost); only the type is used.
 */
package com.adsmogo.controller.count;

public class AdsCount {
}
