// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library, not
// served here). A small working replacement: each row is the adapter's view with a swipe menu
// beside it, made by the SwipeMenuCreator; a horizontal swipe in the menu's direction shows the
// menu of that row (and hides any other), a swipe the other way hides it, and a tap on a menu item
// calls the OnMenuItemClickListener, after which the menu hides unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows have a menu revealed by a swipe.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Swipe towards the left; the menu is at the right of the row.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Swipe towards the right; the menu is at the left of the row.
     */
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;
    private MenuLayout mOpenRow;
    /**
     * Set once the current gesture swiped a menu open or closed; the gesture then clicks no row.
     */
    private boolean mSwiped;
    private GestureDetector mGestureDetector;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final int minDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || mSwiped) return false;
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) return false;
                View row = getChildAt(pointToPosition((int) e1.getX(), (int) e1.getY()) - getFirstVisiblePosition());
                if (!(row instanceof MenuLayout)) return false;
                mSwiped = true;
                // Moving the finger against the direction (dx < 0 for DIRECTION_LEFT) opens.
                setOpenRow(dx * mDirection < 0 ? (MenuLayout) row : null);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mSwiped = false;
        mGestureDetector.onTouchEvent(ev);
        if (mSwiped && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * DIRECTION_LEFT or DIRECTION_RIGHT; set it before the adapter.
     */
    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void setOpenRow(MenuLayout row) {
        if (mOpenRow != null) mOpenRow.mMenuView.setVisibility(GONE);
        mOpenRow = row;
        if (row != null) row.mMenuView.setVisibility(VISIBLE);
    }

    /**
     * Told when an item of a row's swipe menu is tapped.
     */
    public interface OnMenuItemClickListener {

        /**
         * @return true to keep the menu shown
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view and the swipe menu, hidden until swiped.
     */
    private class MenuLayout extends LinearLayout {

        final View mContent;
        final LinearLayout mMenuView;
        int mPosition;

        MenuLayout(View content) {
            super(SwipeMenuListView.this.getContext());
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mContent = content;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setVisibility(GONE);

            final SwipeMenu menu = new SwipeMenu(getContext());
            if (mMenuCreator != null) mMenuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setImageDrawable(item.getIcon());
                itemView.setBackground(item.getBackground());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
                        if (!keepOpen && mOpenRow == MenuLayout.this) setOpenRow(null);
                    }
                });
                mMenuView.addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }

            LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (mDirection == DIRECTION_RIGHT) addView(mMenuView, menuParams);
            addView(content, contentParams);
            if (mDirection != DIRECTION_RIGHT) addView(mMenuView, menuParams);
        }
    }

    /**
     * Wraps the app's adapter so that each row gets its swipe menu.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row = (MenuLayout) convertView;
            View content = mAdapter.getView(position, row != null ? row.mContent : null, parent);
            if (row == null || content != row.mContent) {
                row = new MenuLayout(content);
            } else if (row == mOpenRow) {
                setOpenRow(null);
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
