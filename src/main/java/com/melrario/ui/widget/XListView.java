/*
 * Pulling down at the top grows a header, and pulling up at the end grows the footer's bottom
 * padding. Both move by finger travel divided by OFFSET_RADIO. On release, a header taller than
 * mTriggerHeight starts a refresh, and a footer pulled past it starts a load, as does a footer
 * click; otherwise both snap back. The caller ends each action with stopRefresh or stopLoadMore,
 * because the busy flags block new drags of that kind until then.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或点底部)加载更多的ListView。
 * 构造时就加了头部和底部，所以设置适配器后getAdapter()是HeaderViewListAdapter，条目位置从1开始。
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 拖动距离和头部/底部变化的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout mHeaderView;
	private TextView mHeaderTextView;
	private LinearLayout mFooterView;
	private TextView mFooterTextView;
	/** 头部拉过这个高度松手就刷新，上拉超过它就加载更多 */
	private int mTriggerHeight;
	/**
	 * Extra bottom padding of the footer in px, which grows while pulling up; it is never
	 * negative.
	 */
	private int mFooterPull = 0;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private String mRefreshTime;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 60 dp in pixels; on a 3.0-density screen this is 180 px.
		mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());

		mHeaderView = new LinearLayout(context);
		mHeaderTextView = new TextView(context);
		mHeaderTextView.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so the header sits in the list but takes no space
		// until it is dragged.
		mHeaderView.addView(mHeaderTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterTextView = new TextView(context);
		mFooterTextView.setGravity(Gravity.CENTER);
		// Two thirds of the trigger height, for example 120 px when the trigger is 180 px.
		mFooterTextView.setMinHeight(mTriggerHeight * 2 / 3);
		mFooterTextView.setVisibility(View.GONE);
		// A click loads more just as a pull does. startLoadMore ignores it while loading or when
		// pull-load is off.
		mFooterTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterTextView.setText("查看更多");
			mFooterTextView.setVisibility(View.VISIBLE);
		} else {
			mFooterTextView.setVisibility(View.GONE);
		}
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	public void stopRefresh() {
		// Only acts during a refresh, so an extra call leaves a header that is being dragged
		// alone.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterTextView.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderTextView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTextView.getLayoutParams();
		// Negative sizes from pushing back up are clamped to 0, which simply hides the header.
		lp.height = Math.max(height, 0);
		// Setting the params again makes the list lay the header out at its new height.
		mHeaderTextView.setLayoutParams(lp);
		updateHeaderText();
	}

	private void updateHeaderText() {
		String state;
		if (mPullRefreshing) {
			state = "正在刷新...";
		} else if (getHeaderHeight() > mTriggerHeight) {
			state = "松开刷新数据";
		} else {
			state = "下拉刷新";
		}
		mHeaderTextView.setText(mRefreshTime == null ? state : state + "\n最后更新时间：" + mRefreshTime);
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		// While loading, the footer keeps its loading text instead of showing drag hints.
		if (!mPullLoading) {
			mFooterTextView.setText(mFooterPull > mTriggerHeight ? "松开载入更多" : "查看更多");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// Keeps the header open at exactly the trigger height while the refresh runs.
		setHeaderHeight(mTriggerHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterTextView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If DOWN never reached this view, the first event seen seeds mLastY, so the first delta
		// is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Needs the header row visible, plus either an open header or a downward move. This
			// lets an upward move shrink an open header before the list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// A finger moving 90 px down grows the header by 90 / 1.8 = 50 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Pins the list to position 0, the header, so the drag resizes the header instead
				// of scrolling the list.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				setFooterPull((int) (mFooterPull - deltaY / OFFSET_RADIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// During a refresh the header stays open. Otherwise it either starts a refresh or
			// closes.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mTriggerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// The decision is taken before setFooterPull(0) clears the pull it depends on.
				boolean load = mFooterPull > mTriggerHeight;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event also reaches ListView, so normal scrolling and clicks keep working alongside
		// the drags.
		return super.onTouchEvent(ev);
	}
}
