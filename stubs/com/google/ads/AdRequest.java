package com.google.ads;

/**
 * Stand-in for the ad service's request for a banner. It carries nothing.
 */
public class AdRequest {
}
