package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.clip.R;

/**
 * A ListView that its user pulls to load more. Its first row is a header: pulling the list down past it, or tapping
 * it, asks the listener to refresh until stopRefresh; when pull-load is on, a last row asks it to load more. The
 * adapter's rows therefore start at position 1.
 */
public class NiuListView extends ListView {

	/** What the list asks of its owner. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface XListViewListener extends IXListViewListener {
	}

	public interface RefreshListener extends IXListViewListener {
	}

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private String refreshTime;
	private float downY = -1;

	public NiuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context);
		footer = row(context);
		footer.setText(R.string.xlistview_footer_hint_normal);
		addHeaderView(header, null, true);
		showHeader(R.string.xlistview_header_hint_normal);
	}

	private static TextView row(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 16, 0, 16);
		return row;
	}

	private void showHeader(int hint) {
		header.setText(getResources().getString(hint) + (refreshTime == null ? "" : "\n" + getResources().getString(R.string.xlistview_header_last_time) + refreshTime));
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		header.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !pullLoadEnabled) {
			addFooterView(footer, null, true);
		} else if (!enable && pullLoadEnabled) {
			removeFooterView(footer);
		}
		pullLoadEnabled = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(R.string.xlistview_header_hint_normal);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		showHeader(refreshing ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	public void scrollToBottom() {
		setSelection(getCount() - 1);
	}

	private void refresh() {
		if (pullRefreshEnabled && !refreshing && listener != null) {
			refreshing = true;
			showHeader(R.string.xlistview_header_hint_loading);
			listener.onRefresh();
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position < getHeaderViewsCount()) {
			refresh();
			return true;
		}
		if (pullLoadEnabled && position >= getCount() - getFooterViewsCount()) {
			if (listener != null) {
				listener.onLoadMore();
			}
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	/** A pull starts at the top of the list; pulled further than the header is high, it refreshes when let go. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean atTop = getFirstVisiblePosition() == 0;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop ? event.getRawY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && !refreshing) {
					showHeader(event.getRawY() - downY > header.getHeight() ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && atTop && event.getRawY() - downY > header.getHeight()) {
					refresh();
				} else if (!refreshing) {
					showHeader(R.string.xlistview_header_hint_normal);
				}
				downY = -1;
				break;
			default:
				downY = -1;
		}
		return super.onTouchEvent(event);
	}
}
