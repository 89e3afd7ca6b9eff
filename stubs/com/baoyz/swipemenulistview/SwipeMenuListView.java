/* Stand-in for the swipe-menu list library (not served by any registry): a small working replacement. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show the menu made by the creator after a left swipe (a fifth of the
 * width, 48 px at least, more across than down); a tap on a menu item calls the listener with
 * that row and closes the menu, and so does a right swipe.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private MenuAdapter menuAdapter;
	private int openPosition = -1;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = -1;
		menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		// The menu opens or closes only when the finger lifts, with no slide while dragging. The
		// library's rows, by contrast, follow the finger during the swipe.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float threshold = Math.max(48, getWidth() / 5f);
			if (Math.abs(dx) > threshold && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				int position = downPosition - getHeaderViewsCount();
				boolean isRow = menuAdapter != null && position >= 0 && position < menuAdapter.getCount();
				openPosition = dx < 0 && isRow ? position : -1;
				if (menuAdapter != null) {
					menuAdapter.notifyDataSetChanged();
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return inner.getCount();
		}

		public Object getItem(int position) {
			return inner.getItem(position);
		}

		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View innerConvert = convertView == null ? null : ((ViewGroup) convertView).getChildAt(0);
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			View content = inner.getView(position, innerConvert, row);
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (position == openPosition && menuCreator != null) {
				final SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				for (int i = 0; i < menu.items.size(); i++) {
					final int index = i;
					SwipeMenuItem item = menu.items.get(i);
					TextView tv = new TextView(getContext());
					tv.setText(item.title);
					tv.setTextColor(item.titleColor);
					tv.setGravity(android.view.Gravity.CENTER);
					tv.setBackground(item.background);
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openPosition = -1;
							notifyDataSetChanged();
							if (onMenuItemClickListener != null) {
								onMenuItemClickListener.onMenuItemClick(position, menu, index);
							}
						}
					});
					row.addView(tv, new LinearLayout.LayoutParams(item.width,
							item.height > 0 ? item.height : ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			return row;
		}
	}
}
