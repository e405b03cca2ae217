/*
 * Stand-in for the ad-mediation SDK's ad counters (lost); only the type is used.
 */
package com.solnebex.controller.count;

public class AdsCount {
}
