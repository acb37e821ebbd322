// Stand-in for the support library's SwipeRefreshLayout: pulling its list down from the top asks for a refresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** A downward pull that starts while the content is scrolled to its top. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = content != null && !content.canScrollVertically(-1) ? event.getY() : -1;
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && event.getY() - downY > getHeight() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0 && !refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			downY = -1;
		}
		return true;
	}
}
