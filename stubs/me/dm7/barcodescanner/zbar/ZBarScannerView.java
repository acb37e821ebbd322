// Stand-in for the ZBar scanner view (obfuscated names). The camera is a device: the host hands it what it read with scan(text).
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.core.c;

public class ZBarScannerView extends FrameLayout {

	/** ResultHandler: handleResult. */
	public interface b_2 {
		void a(me.dm7.barcodescanner.zbar.b_2 result);
	}

	private b_2 resultHandler;
	private boolean previewing;

	public ZBarScannerView(Context context) {
		super(context);
		addView((View) a(context));
	}

	/** createViewFinderView */
	protected c a(Context context) {
		return new ViewFinderView(context);
	}

	public void setResultHandler(b_2 resultHandler) {
		this.resultHandler = resultHandler;
	}

	/** startCamera */
	public void b() {
		previewing = true;
	}

	/** stopCamera */
	public void c() {
		previewing = false;
	}

	/** resumeCameraPreview: reading goes on after a result, for this handler. */
	public void a(b_2 resultHandler) {
		this.resultHandler = resultHandler;
		previewing = true;
	}

	/** The camera read a code with this text: while the preview runs, the handler gets it, and reading pauses. */
	public boolean scan(final String text) {
		if (!previewing || resultHandler == null) {
			return false;
		}
		previewing = false;
		final b_2 handler = resultHandler;
		post(() -> handler.a(new me.dm7.barcodescanner.zbar.b_2(text)));
		return true;
	}

	public boolean isPreviewing() {
		return previewing;
	}
}
