// Stand-in for the ZBar barcode library's image: a camera frame of width x height pixels in a
// four-character format ("Y800" = 8-bit greyscale, one byte per pixel, row by row).
package net.sourceforge.zbar;

public class Image {

	private final int width;
	private final int height;
	private final String format;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getFormat() {
		return format;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
