/*
 * A ListView with a pull-down header and a load-more footer, both added in the constructor.
 * onTouchEvent tracks a drag that starts with the header row visible and moves the header through
 * PULL and RELEASE by changing its top padding. Lifting in RELEASE enters REFRESHING and calls the
 * refresh listener, and the caller must later call onRefreshComplete. onScroll starts a load once
 * the last row is visible, and loading and full block further loads until the caller reports a
 * result.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 表头(列表的第0行)拉过自身高度后松手即调用OnRefreshListener，onRefreshComplete()收起；
 * 表尾露出时调用OnLoadMoreListener，onLoadMoreComplete()结束本次加载，
 * onLoadMoreComplete_full()表示已全部加载，直到下次刷新或setCanLoadMore()不再加载。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE keeps the header hidden; PULL and RELEASE are a drag below or past the header height;
	 * REFRESHING pins the header open and sends touches straight to ListView.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与表头露出距离之比 */
	private static final int RATIO = 2;

	private View header;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int headerHeight;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;

	private int state = DONE;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private boolean canLoadMore = true;
	private boolean loading, full;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_header_progressbar);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.view_refresh_header_height);
		// A negative top padding equal to the header height keeps it hidden until it is pulled.
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		footerContent = footer.findViewById(R.id.pull_to_load_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_footer_progressbar);
		addFooterView(footer, null, false);
		// The list registers itself as scroll listener, so an outside call to setOnScrollListener
		// replaces it and load-more stops.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		updateFooter();
	}

	/** 每次加载完成时调用：列表重新加载过，已全部加载的标记随之清除 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		full = false;
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		full = false;
		super.setAdapter(adapter);
		updateFooter();
	}

	/** 刷新结束：收起表头 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/** 本页加载结束，可继续加载下一页 */
	public void onLoadMoreComplete() {
		loading = false;
		updateFooter();
	}

	/** 已全部加载：表尾显示“已全部加载”，直到下次刷新或setCanLoadMore() */
	public void onLoadMoreComplete_full() {
		loading = false;
		full = true;
		updateFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener == null || state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the header row is the first visible position.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();// 列表滑回顶部后接着下拉
			}
			// No pull is tracked while a page is loading.
			if (startY >= 0 && !loading) {
				// For example, a 300 px drag with RATIO 2 gives 150; with a 100 px header the
				// padding becomes 50 and the state becomes RELEASE.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (pulled > 0) {
					if (state == DONE) {
						// Sends a cancel only on the first pulling move, so the list drops any
						// pressed or long-press state.
						cancelListTouch(ev);// 从这里起是下拉，列表不再当它是点击或长按
					}
					header.setPadding(0, pulled - headerHeight, 0, 0);
					setState(pulled >= headerHeight ? RELEASE : PULL);
					// Keeps the header pinned at the top while it grows.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == PULL || state == RELEASE) {
				if (state == RELEASE) {
					// A refresh clears full, so paging can resume after the new data.
					full = false;
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		// The cancel is sent on a copy of the event, and the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void setState(int newState) {
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL:
			headerHint.setText("下拉刷新");
			break;
		case RELEASE:
			headerHint.setText("松开刷新");
			break;
		case REFRESHING:
			headerHint.setText("正在刷新…");
			header.setPadding(0, 0, 0, 0);
			break;
		default:
			headerHint.setText("下拉刷新");
			header.setPadding(0, -headerHeight, 0, 0);
			break;
		}
	}

	private void updateFooter() {
		// The footer content shows only when loading is allowed and a load listener is set.
		boolean shown = canLoadMore && loadMoreListener != null;
		footerContent.setVisibility(shown ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(full ? "已全部加载" : loading ? "正在加载…" : "加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 表尾露出(列表里有数据)时加载下一页 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads only if the list holds at least one data row besides the header and footer and the
		// last row is visible; for example, total 12, first 5 and visible 7 gives 12, which is not
		// below 12, so a load starts.
		if (!canLoadMore || loadMoreListener == null || loading || full || state != DONE
				|| totalItemCount <= getHeaderViewsCount() + getFooterViewsCount()
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		loading = true;
		updateFooter();
		// 滚动回调可能在布局过程中，监听器放到下一轮消息里调用
		post(new Runnable() {
			@Override
			public void run() {
				// loading is checked again in case the caller completed the load before this
				// posted call ran.
				if (loading && loadMoreListener != null) {
					loadMoreListener.onLoadMore();
				}
			}
		});
	}
}
