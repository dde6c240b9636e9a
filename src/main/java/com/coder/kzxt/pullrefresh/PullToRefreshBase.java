/*
 * Keeps its header hidden with negative top padding and reveals it by scrolling itself to a
 * negative scrollY. Touch handling claims a drag only when the list is at its top, moves the
 * header by half the finger distance, and on lift either refreshes with the header held open or
 * slides it back. Loading more is tracked by a separate loading flag; it starts from an upward
 * drag at the end or from onScroll reaching the last row, and the footer shows its progress.
 */
package com.coder.kzxt.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

/**
 * 下拉刷新、上拉/滑到底部加载的列表外壳，里面的列表由getRefreshableView()取得。
 * 三种方式分别开关：setPullRefreshEnabled(下拉刷新，默认开)、setPullLoadEnabled(到底后上拉加载，默认关)、
 * setScrollLoadEnabled(滑到底部自动加载，默认关)。刷新调用onPullDownToRefresh，由onPullDownRefreshComplete()结束；
 * 加载调用onPullUpToRefresh，由onPullUpRefreshComplete()结束；setHasMoreData(false)后不再加载。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * Pull-down runs directly from touch handling or from doPullRefreshing; pull-up runs from a
	 * posted runnable. Without the matching complete call, the header stays open or loading stays
	 * true.
	 */
	public interface OnRefreshListener<V extends AbsListView> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉或滑到底部加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * NONE means hidden, PULL partly shown, RELEASE pulled at least headerHeight, and REFRESHING
	 * held open; footer loading lives in the loading flag instead.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与表头露出距离之比 */
	private static final float RATIO = 2f;

	private final T refreshableView;
	private final View header;
	private final TextView headerHint;
	private final ProgressBar headerProgress;
	/**
	 * Serves as the hidden top padding, the RELEASE threshold and the scroll distance that holds
	 * the header open.
	 */
	private final int headerHeight;
	private final View footerContent;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	private final int touchSlop;

	private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
	private int state = NONE;
	/**
	 * loading is cleared only by onPullUpRefreshComplete or setScrollLoadEnabled(false); pulling
	 * means this layout owns the current downward drag.
	 */
	private boolean loading, pulling;
	private float lastY;
	private ValueAnimator animator;
	private OnRefreshListener<T> refreshListener;
	private AbsListView.OnScrollListener scrollListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * Order matters: the header comes first so the padding hides it, then the list fills the
	 * remaining space by weight, then the footer.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_header_progressbar);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.view_refresh_header_height);
		addView(header);
		// 表头在上边界之外，往下拉(scrollY为负)才露出来
		setPadding(0, -headerHeight, 0, 0);

		// Runs inside this constructor, before a subclass's field initializers, so an override
		// must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		// Replacing this listener on the list itself stops scroll loading; callers use this
		// class's setOnScrollListener instead.
		refreshableView.setOnScrollListener(this);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// 列表的表尾跟着列表滚动；GridView没有表尾，放在它下面
		boolean inList = refreshableView instanceof ListView;
		View footer = inflater.inflate(R.layout.pull_to_load_footer, inList ? refreshableView : this, false);
		footerContent = footer.findViewById(R.id.pull_to_load_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_footer_progressbar);
		if (inList) {
			((ListView) refreshableView).addFooterView(footer, null, false);
		} else {
			addView(footer);
		}
	}

	/** 创建里面的列表 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	/** 列表自己的滚动监听交给调用者 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/** 关掉时也结束正在进行的加载 */
	public void setScrollLoadEnabled(boolean enabled) {
		// Clearing loading also makes a posted callback that has not run yet skip
		// onPullUpToRefresh.
		scrollLoadEnabled = enabled;
		if (!enabled) {
			loading = false;
		}
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	/** 不用手势，直接进入刷新(表头露出并调用onPullDownToRefresh) */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// State is checked when the runnable runs, so a second call made in the meantime does not
		// refresh twice.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state != REFRESHING) {
					startRefreshing(smoothScroll);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		if (state != NONE) {
			setState(NONE);
			scrollHeader(0, true);
		}
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		updateFooter();
	}

	private boolean isReadyForPullDown() {
		if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	private boolean isReadyForPullUp() {
		int count = refreshableView.getCount();
		int childCount = refreshableView.getChildCount();
		// For a ListView the last position is the footer added in the constructor, so that footer
		// must be fully inside the list.
		return childCount > 0 && refreshableView.getLastVisiblePosition() >= count - 1
				&& refreshableView.getChildAt(childCount - 1).getBottom() <= refreshableView.getHeight();
	}

	/** 手指移动了dy，看是不是该开始下拉或上拉 */
	private boolean startPulling(float dy) {
		// dy > 0 means the finger moved down. With touchSlop 16: dy 20 on an idle list at the top
		// starts pulling; dy -20 at the end with pull loading on starts a load but returns false,
		// so the list keeps scrolling; dy 10 does nothing.
		if (dy > touchSlop && pullRefreshEnabled && state == NONE && !loading && isReadyForPullDown()) {
			pulling = true;
		} else if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
			startLoading();
		}
		return pulling;
	}

	/**
	 * Until a pull starts, lastY stays at the down point, so slow drags add up past the slop; it
	 * is reset when pulling begins so the header does not jump.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && startPulling(ev.getY() - lastY)) {
				lastY = ev.getY();
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (startPulling(ev.getY() - lastY)) {
					lastY = ev.getY();
				}
				return true;
			}
			// Example: with scrollY at -40, a 30 px move down gives -40 - 15 = -55; min keeps
			// scrollY from going above 0.
			int scroll = Math.min(0, getScrollY() - (int) ((ev.getY() - lastY) / RATIO));
			lastY = ev.getY();
			scrollTo(0, scroll);
			// With headerHeight 60, -55 stays PULL and -60 becomes RELEASE.
			setState(-scroll >= headerHeight ? RELEASE : PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (state == RELEASE) {
					startRefreshing(true);
				} else {
					setState(NONE);
					scrollHeader(0, true);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * State is set before the listener runs; with smooth scrolling, the header may still be
	 * animating when the listener is called.
	 */
	private void startRefreshing(boolean smooth) {
		setState(REFRESHING);
		scrollHeader(-headerHeight, smooth);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		// No second load starts, none while the header is out of NONE, and none after
		// setHasMoreData(false).
		if (loading || state != NONE || !hasMoreData) {
			return;
		}
		loading = true;
		updateFooter();
		// 滚动回调可能在布局过程中，监听器放到下一轮消息里调用
		post(new Runnable() {
			@Override
			public void run() {
				if (loading && refreshListener != null) {
					refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	private void scrollHeader(int y, boolean smooth) {
		if (animator != null) {
			animator.cancel();
		}
		if (!smooth) {
			scrollTo(0, y);
			return;
		}
		animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setState(int newState) {
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerHint.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新…" : "下拉刷新");
	}

	private void updateFooter() {
		boolean noMore = !hasMoreData && (scrollLoadEnabled || pullLoadEnabled);
		footerContent.setVisibility(loading || noMore ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? "正在加载…" : "没有更多数据了");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/** 开了滑动加载、列表里有数据且露出了最后一行时加载下一页 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Example: a ListView with no data but this footer has a totalItemCount of 1, so rows is 0
		// and no load starts.
		int rows = totalItemCount;
		if (view instanceof ListView) {
			rows -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
		}
		// Example: first 10, visible 6 and total 16 give 16 >= 16, so a load starts;
		// startLoading's guards stop repeats while one runs.
		if (scrollLoadEnabled && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoading();
		}
	}
}
