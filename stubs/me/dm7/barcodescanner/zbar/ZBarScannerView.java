// Stand-in for the ZBar scanner view. The camera is a device: the host hands it what it read with scan(text).
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZBarScannerView extends FrameLayout {

	public interface ResultHandler {
		void handleResult(Result result);
	}

	private ResultHandler resultHandler;
	private boolean previewing;

	public ZBarScannerView(Context context) {
		super(context);
		addView((View) createViewFinderView(context));
	}

	protected IViewFinder createViewFinderView(Context context) {
		return new ViewFinderView(context);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public void startCamera() {
		previewing = true;
	}

	public void stopCamera() {
		previewing = false;
	}

	/** Reading goes on after a result, for this handler. */
	public void resumeCameraPreview(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
		previewing = true;
	}

	/** The camera read a code with this text: while the preview runs, the handler gets it, and reading pauses. */
	public boolean scan(final String text) {
		if (!previewing || resultHandler == null) {
			return false;
		}
		previewing = false;
		final ResultHandler handler = resultHandler;
		post(() -> handler.handleResult(new Result(text)));
		return true;
	}

	public boolean isPreviewing() {
		return previewing;
	}
}
