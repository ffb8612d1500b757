/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It loads and shows no
 * ad: an AdView only keeps the room of its banner.
 */
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
