package com.telvivan.wizlearnapp.ThirdParty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipe to dismiss for the rows of a ListView: a row dragged sideways by more than a third of its width slides out,
 * and once no row is sliding any more the listener gets the positions of every row that went, highest first, so
 * that it can remove them one by one. Scrolling the list turns swiping off until the scroll ends.
 */
public class ListTouchHandler implements View.OnTouchListener {

	public interface RemoveListener {
		void onRemove(ListView listView, int[] positions);
	}

	private final ListView listView;
	private final RemoveListener listener;
	private final int slop;
	private final long animationTime;
	private final List<Integer> removed = new ArrayList<Integer>();
	private int sliding;
	private boolean paused;

	private View row;
	private int position = AbsListView.INVALID_POSITION;
	private float downX, downY;
	private boolean swiping;

	public ListTouchHandler(ListView listView, RemoveListener listener) {
		this.listView = listView;
		this.listener = listener;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				row = paused ? null : rowAt((int) event.getX(), (int) event.getY());
				position = row == null ? AbsListView.INVALID_POSITION : listView.getPositionForView(row);
				downX = event.getX();
				downY = event.getY();
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (row == null) {
					return false;
				}
				float dx = event.getX() - downX;
				if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					swiping = true;
					listView.requestDisallowInterceptTouchEvent(true);
					// the list forgets the press, so that the swipe is no click
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					row.setTranslationX(dx);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (row == null || !swiping) {
					row = null;
					return false;
				}
				float moved = event.getActionMasked() == MotionEvent.ACTION_UP ? event.getX() - downX : 0;
				if (Math.abs(moved) > row.getWidth() / 3f) {
					slideOut(row, position, moved > 0 ? row.getWidth() : -row.getWidth());
				} else {
					row.animate().translationX(0).setDuration(animationTime).setListener(null);
				}
				row = null;
				swiping = false;
				return true;
		}
		return false;
	}

	private View rowAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private void slideOut(final View slid, final int slidPosition, float to) {
		sliding++;
		slid.animate().translationX(to).alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				slid.animate().setListener(null);
				removed.add(slidPosition);
				if (--sliding == 0) {
					removeAll();
				}
			}
		});
	}

	/** Tells the listener of every row that slid out, highest position first, and puts the rows' views back. */
	private void removeAll() {
		Collections.sort(removed, Collections.<Integer>reverseOrder());
		int[] positions = new int[removed.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = removed.get(i);
		}
		removed.clear();
		listener.onRemove(listView, positions);
		for (int i = 0; i < listView.getChildCount(); i++) {
			listView.getChildAt(i).setTranslationX(0);
			listView.getChildAt(i).setAlpha(1);
		}
	}
}
