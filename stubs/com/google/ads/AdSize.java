package com.google.ads;

/** Stand-in for the ad service's banner sizes; only the one the game asks for. */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
