// Stand-in for the barcode scanner's IViewFinder (obfuscated names): the frame drawn over the camera preview.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface c {

	/** getFramingRect: where in the preview a code is read. */
	Rect a();
}
