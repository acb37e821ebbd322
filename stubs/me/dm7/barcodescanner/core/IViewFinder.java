// Stand-in for the barcode scanner's IViewFinder: the frame drawn over the camera preview.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {

	/** Where in the preview a code is read. */
	Rect getFramingRect();
}
