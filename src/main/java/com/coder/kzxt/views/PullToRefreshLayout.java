/*
 * Pulling is done by scrolling this vertical layout to a negative scrollY. A top padding of minus
 * the header height keeps the header above the visible area until then. onInterceptTouchEvent
 * takes over a gesture once the finger moves down past the touch slop while the content is at the
 * top. onTouchEvent then moves the header and steps the state from PULL to RELEASE. Releasing in
 * RELEASE enters REFRESHING and calls the listener; the header stays open until refreshFinish
 * moves the state through DONE back to NONE.
 */
package com.coder.kzxt.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

/**
 * 下拉刷新的外壳：布局里只放要刷新的内容(如PullableScrollView)，表头由这里加在它上面。
 * 内容在顶部时往下拉过表头高度松手，调用OnRefreshListener.onRefresh；refreshFinish(SUCCEED或FAIL)
 * 显示结果后收起。这里不做上拉加载，onLoadMore不会被调用。
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3, DONE = 4;
	/**
	 * The finger distance is divided by this value: a 100 px drag moves the header 50 px.
	 */
	private static final float RATIO = 2f;

	private final View header;
	private final TextView headerHint;
	private final ProgressBar headerProgress;
	private final int headerHeight;
	private final int touchSlop;
	private int state = NONE;
	private boolean pulling;
	private float lastY;
	private ValueAnimator animator;
	private OnRefreshListener listener;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_header_progressbar);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.view_refresh_header_height);
		// The negative top padding, equal to the header height, hides the header at scrollY 0.
		setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 0 puts the header first, so the content from the layout XML becomes child 1, which
		// is the child isContentAtTop reads.
		addView(header, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新结束：refreshResult为SUCCEED或FAIL，提示一秒后收起表头 */
	public void refreshFinish(int refreshResult) {
		// Calls made outside REFRESHING, such as a second call, do nothing.
		if (state != REFRESHING) {
			return;
		}
		setState(DONE);
		headerHint.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header collapses only if the state is still DONE when the one-second delay
				// ends.
				if (state == DONE) {
					setState(NONE);
					scrollHeader(0);
				}
			}
		}, 1000);
	}

	private boolean isContentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof PullableScrollView) {
			return ((PullableScrollView) content).canPullDown();
		}
		// Any other content counts as at the top when it cannot scroll further up. With no content
		// child, a pull never starts.
		return content != null && !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Resetting lastY here starts the header movement from this point, so it does not jump
			// by the slop distance.
			if (!pulling && ev.getY() - lastY > touchSlop && state == NONE && isContentAtTop()) {
				pulling = true;
				lastY = ev.getY();
			}
			break;
		}
		// Once pulling is true, the rest of the gesture goes to this layout's onTouchEvent instead
		// of the child.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Claiming DOWN keeps the MOVE events coming when no child consumed the touch, so the
			// slop check below can still start a pull.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (ev.getY() - lastY > touchSlop && state == NONE && isContentAtTop()) {
					pulling = true;
					lastY = ev.getY();
				}
				return true;
			}
			// Example: scrollY -40 and the finger 30 px lower gives -40 - 15 = -55. Math.min(0, …)
			// stops an upward drag at the rest position.
			int scroll = Math.min(0, getScrollY() - (int) ((ev.getY() - lastY) / RATIO));
			lastY = ev.getY();
			scrollTo(0, scroll);
			// With a header height of 120, a scroll of -120 or less means the header is fully
			// shown, which turns the state to RELEASE.
			setState(-scroll >= headerHeight ? RELEASE : PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (state == RELEASE) {
					setState(REFRESHING);
					// The header is held at exactly its own height while the refresh runs.
					scrollHeader(-headerHeight);
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else {
					setState(NONE);
					scrollHeader(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerHint.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新…" : "下拉刷新");
	}

	private void scrollHeader(int y) {
		// Cancelling the running animation first keeps two animators from setting the scroll at
		// the same time.
		if (animator != null) {
			animator.cancel();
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
}
