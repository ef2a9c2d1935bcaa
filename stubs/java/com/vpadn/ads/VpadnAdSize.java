// Stand-in (stubs/java) for the Vpon ad SDK, which no registry serves; not the real library.
package com.vpadn.ads;

/**
 * Stand-in for the Vpon banner size.
 */
public class VpadnAdSize {
	public static final VpadnAdSize SMART_BANNER = new VpadnAdSize();

	private VpadnAdSize() {
	}
}
