// Stand-in for the ZBar barcode library's scanner (a native library on the device): the greyscale
// frame is decoded by ZXing (com.google.zxing:core), which finds QR codes and the common 1D/2D
// barcodes in it. The density settings are kept; ZXing chooses its own sampling, and only
// densities of 0 in both directions (no scan passes at all) change the result.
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
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/** Scans the image; returns the number of symbols found (0 if none), which getResults() holds. */
	public int scanImage(Image image) {
		String format = image.getFormat();
		if (!"Y800".equals(format) && !"GREY".equals(format)) {
			throw new UnsupportedOperationException("unsupported image format " + format);
		}
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] data = image.getData();
		if (data == null || data.length < width * height) {
			throw new IllegalArgumentException("image data holds fewer than width * height bytes");
		}
		List<Symbol> found = new ArrayList<Symbol>();
		if (xDensity > 0 || yDensity > 0) {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
			try {
				for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
					found.add(new Symbol(result.getText()));
				}
			} catch (NotFoundException e) {
				// nothing in this frame
			}
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
