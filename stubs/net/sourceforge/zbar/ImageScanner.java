// Stand-in for the ZBar barcode library (not served by any registry): scans a grey image. The
// decoding is handed on to ZXing core (all its formats, several codes per image).
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
	private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

	/** Returns the number of barcodes found; getResults() then holds them. */
	public int scanImage(Image image) {
		List<Symbol> symbols = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		try {
			Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
					new BinaryBitmap(new HybridBinarizer(source)),
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
			for (Result result : found)
				symbols.add(new Symbol(result.getText()));
		} catch (NotFoundException e) {
			// no barcode in the image
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
