/*
 * Stand-in for the ad-mediation SDK's splash-ad core (lost); only the type is used.
 */
package com.adsmogo.splash;

public class AdsMogoSplashCore {
}
