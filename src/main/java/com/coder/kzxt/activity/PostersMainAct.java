/*
 * Loads a paged list of posters from the server and shows it in a two-column pull-to-refresh grid.
 * Pull-down and the retry text reload page 1, and scroll-loading fetches the next page until the
 * server's totalPage is reached. Each load runs in a PostersListTask: the network work and JSON
 * parsing fill a task-local list, and the activity's page state and list change only in
 * onPostExecute on the UI thread. Subclasses change the layout, title and extra query parameters
 * through the three protected hooks. The detail screen's result either triggers a full reload or
 * replaces one item.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.PostersWaterPullAdapter;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海报墙：发现页打开，两列瀑布流列出海报，点击进入海报详情
 */
public class PostersMainAct extends Activity {
	/**
	 * Protected so subclasses can read user data in getListParams; it is assigned in onCreate
	 * before the first task starts.
	 */
	protected PublicUtils pu;
	private PullToRefreshGridView pullGridView;
	private View jiazai_layout;
	private TextView no_info_text;
	private ArrayList<PostersBean> postersList = new ArrayList<PostersBean>();
	private PostersWaterPullAdapter adapter;
	/**
	 * page is the last page loaded successfully and totalPage is the count the server last
	 * reported; both start at 1 and change only after a successful load.
	 */
	private int page = 1, totalPage = 1;

	/** 布局 */
	protected int getLayoutId() {
		return R.layout.act_posters_main;
	}

	/** 标题 */
	protected String getTitleText() {
		return "电子海报";
	}

	/** 列表接口附加的参数(我的海报只取自己发的) */
	protected String getListParams() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the hook, so a subclass layout must contain every view id looked
		// up below.
		setContentView(getLayoutId());
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText(getTitleText());
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		jiazai_layout = findViewById(R.id.jiazai_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		no_info_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads page 1 and shows the loading overlay.
				new PostersListTask(1, true).executeOnExecutor(Constants.exec);
			}
		});
		pullGridView = (PullToRefreshGridView) findViewById(R.id.pullStaggeredGridView);
		// Pull-up is off and scroll-loading is on, so the next page is requested from the scroll
		// handling rather than by a pull gesture.
		pullGridView.setPullLoadEnabled(false);
		pullGridView.setScrollLoadEnabled(true);
		GridView gridView = pullGridView.getRefreshableView();
		gridView.setNumColumns(2);
		adapter = new PostersWaterPullAdapter(this, null, postersList);
		gridView.setAdapter(adapter);
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads page 1 without the full-screen overlay, since the pull header
				// already shows progress.
				new PostersListTask(1, false).executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A next page is requested only while one remains. For example, with page 2 and
				// totalPage 2 no request is made, and the grid is marked as having no more data.
				if (page < totalPage) {
					new PostersListTask(page + 1, false).executeOnExecutor(Constants.exec);
				} else {
					pullGridView.onPullUpRefreshComplete();
					pullGridView.setHasMoreData(false);
				}
			}
		});
		// First load at startup, with the loading overlay.
		new PostersListTask(1, true).executeOnExecutor(Constants.exec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 is handled here; other results are ignored.
		if (requestCode != 4) {
			return;
		}
		// Result 4 means the poster was deleted, so the whole list is reloaded from page 1.
		if (resultCode == 4) {// 海报已删除，重新加载
			new PostersListTask(1, true).executeOnExecutor(Constants.exec);
		} else if (resultCode == 5 && data != null) {// 详情里喜欢、评论数有变化
			// Result 5 replaces just the item at the returned position with the returned bean; a
			// missing position defaults to 0.
			adapter.setIteam(data.getIntExtra("position", 0), (PostersBean) data.getSerializableExtra("bean"));
		}
	}

	/**
	 * Each task loads one page. Results stay in list until onPostExecute, which avoids touching
	 * the shared postersList off the UI thread.
	 */
	private class PostersListTask extends AsyncTask<String, Integer, Boolean> {
		private int loadPage;
		private boolean showLoading;
		private int resultTotalPage;
		private ArrayList<PostersBean> list = new ArrayList<PostersBean>();

		public PostersListTask(int loadPage, boolean showLoading) {
			this.loadPage = loadPage;
			this.showLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			if (showLoading) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			// Hides any earlier empty or error text before a new attempt.
			no_info_text.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Requests 20 posters per page for loadPage, with device and session parameters,
				// then appends whatever getListParams returns.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"http://posters.example/Mobile/Index/getPosterListAction?deviceId=" + pu.getImeiNum()
								+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret()
								+ "&pageNum=20&page=" + loadPage + getListParams());
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				// The response body is decoded before it is parsed as JSON.
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				// Only code "1000" with a data object counts as success; anything else returns
				// false without touching the list.
				if (!jsonO.getString("code").equals("1000") || !jsonO.has("data")) {
					return false;
				}
				JSONObject data = jsonO.getJSONObject("data");
				resultTotalPage = data.getInt("totalPage");
				JSONArray posters = data.getJSONArray("posters");
				for (int i = 0; i < posters.length(); i++) {
					// Each array entry is read as a JSON string and turned into a PostersBean.
					list.add((PostersBean) PublicUtils.JsonToBean(posters.getString(i), PostersBean.class));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips UI updates once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Ends both refresh indicators, whichever one started this load.
			pullGridView.onPullDownRefreshComplete();
			pullGridView.onPullUpRefreshComplete();
			if (result) {
				// page advances only on success, so a failed next-page load is retried with the
				// same page number.
				page = loadPage;
				totalPage = resultTotalPage;
				// Page 1 replaces the list and later pages append. For example, two loads of 20
				// posters each leave 40 items.
				if (loadPage == 1) {
					postersList.clear();
				}
				postersList.addAll(list);
				adapter.notifyDataSetChanged();
				// Scroll-loading stays active only while page is less than totalPage.
				pullGridView.setHasMoreData(page < totalPage);
				if (postersList.size() == 0) {
					no_info_text.setText("暂无海报");
					no_info_text.setVisibility(View.VISIBLE);
				}
			} else if (postersList.size() == 0) {
				no_info_text.setText("获取数据失败，点击重试");
				no_info_text.setVisibility(View.VISIBLE);
			} else {
				PublicUtils.makeToast(PostersMainAct.this, "获取数据失败");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
