// Stand-in for the ZBar barcode library (not served by any registry): an image to scan. Only the
// "Y800" format (one grey byte per pixel) is used.
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
