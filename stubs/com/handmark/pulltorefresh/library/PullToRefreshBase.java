/* Stand-in for the pull-to-refresh list library (not served by any registry): a small working replacement. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wraps one refreshable view. A downward pull of more than a fifth of this view's height (48 px
 * at least), begun while the wrapped view is at its top, calls the refresh listener once when the
 * finger lifts; onRefreshComplete() allows the next one.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private float downY = -1;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first row at the top. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float threshold = Math.max(48, getHeight() / 5f);
			if (downY >= 0 && ev.getY() - downY > threshold && !refreshing && isReadyForPull()) {
				refreshing = true;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
