// Stand-in (stubs/java) for the Google Mobile Ads SDK (AdMob, DoubleClick), which no registry serves; not the real library.
package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob banner size: a width and height in dp; SMART_BANNER spans the screen.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Height in pixels for this context; a smart banner is 50 dp high. */
	public int getHeightInPixels(android.content.Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) ((height < 0 ? 50 : height) * density);
	}
}
