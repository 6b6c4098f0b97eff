// Stand-in for the ZBar barcode library's configuration constants (values as in ZBar).
package net.sourceforge.zbar;

public class Config {

	/** Scan density across the image: every n-th column is scanned; 0 turns those passes off. */
	public static final int X_DENSITY = 0x100;
	/** Scan density down the image: every n-th row is scanned; 0 turns those passes off. */
	public static final int Y_DENSITY = 0x101;

	private Config() {
	}
}
