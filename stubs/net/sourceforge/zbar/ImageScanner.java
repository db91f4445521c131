// Stand-in for ZBar's scanner (the native library is not served): QR codes are decoded by ZXing.
// Only QR codes can be enabled; the density settings are accepted and not used.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {
	private boolean qrEnabled = true;
	private SymbolSet results = new SymbolSet();

	/**
	 * ENABLE for NONE switches every symbology, for QRCODE the QR codes.
	 */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.ENABLE && (symbology == Symbol.NONE || symbology == Symbol.QRCODE))
			qrEnabled = value != 0;
	}

	/**
	 * Returns how many symbols were found, reading the first width * height bytes as grey.
	 */
	public int scanImage(Image image) {
		results = new SymbolSet();
		if (qrEnabled) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width, image.height, false);
			try {
				results.add(new Symbol(Symbol.QRCODE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
			} catch (ReaderException e) {
				// no QR code in this frame
			}
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
