// Stand-in for the ZBar barcode library (not served by any registry): one decoded barcode.
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
