/*
 * Shows every user who liked a poster or praised a comment, using the id and type given in the
 * launch intent. A LikeUserTask fetches the whole list in one request, with no paging. On success
 * it swaps its own list into userList, and UserAdapter reads that field on every call. Failures
 * and empty results show a text view that retries the load when tapped.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 喜欢的人：海报详情(type=like，postersId为海报id)或评论详情(type=praise，postersId为评论id)
 * 点头像一栏打开，列出全部喜欢/点赞的人
 */
public class Posters_All_like_User_Activity extends Activity {
	private PublicUtils pu;
	/**
	 * Both values are read from the intent extras and put into the request query unchanged.
	 */
	private String postersId, type;
	private PullToRefreshListView mPullListView;
	private View jiazai_layout;
	private TextView no_info_text;
	private ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	private UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posters_all_like_user);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		postersId = getIntent().getStringExtra("postersId");
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.title)).setText("喜欢的人");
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
				// Retry does not show the full-screen overlay; only the first load in onCreate
				// does.
				new LikeUserTask().executeOnExecutor(Constants.exec);
			}
		});
		mPullListView = (PullToRefreshListView) findViewById(R.id.mpullListView);
		// Pull-up loading is disabled and onPullUpToRefresh is empty, because the whole list comes
		// back in one response.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LikeUserTask().executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		adapter = new UserAdapter();
		mPullListView.getRefreshableView().setAdapter(adapter);
		// The overlay is shown only for the first load; later loads rely on the pull header or the
		// retry text.
		jiazai_layout.setVisibility(View.VISIBLE);
		new LikeUserTask().executeOnExecutor(Constants.exec);
	}

	private class LikeUserTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled in the background and handed to the activity only on success.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Sends the target id and type together with device and session parameters.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"http://posters.example/Mobile/Index/getLikeUserAction?id=" + postersId
								+ "&type=" + type + "&deviceId=" + pu.getImeiNum() + "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret());
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				// Only code "1000" with a data field counts as success.
				if (!jsonO.getString("code").equals("1000") || !jsonO.has("data")) {
					return false;
				}
				// Here data is an array of users, unlike the poster list, where it is an object.
				JSONArray users = jsonO.getJSONArray("data");
				for (int i = 0; i < users.length(); i++) {
					JSONObject user = users.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Every user must have id, userFace and userName. A missing key throws, and
					// the exception fails the whole load.
					hashMap.put("userId", user.getString("id"));
					hashMap.put("userFace", user.getString("userFace"));
					hashMap.put("userName", user.getString("userName"));
					list.add(hashMap);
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
			mPullListView.onPullDownRefreshComplete();
			// Cleared first so that only the branch below decides whether the text shows.
			no_info_text.setVisibility(View.GONE);
			if (result) {
				// Replaces the list reference instead of copying into it; this works because
				// UserAdapter always reads the userList field.
				userList = list;
				adapter.notifyDataSetChanged();
				if (userList.size() == 0) {
					no_info_text.setText("还没有人喜欢");
					no_info_text.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure the retry text is shown even if an earlier list is still in the
				// adapter.
				no_info_text.setText("获取数据失败，点击重试");
				no_info_text.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads userList on every call, so a new list assigned by the task is picked up after
	 * notifyDataSetChanged.
	 */
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when no recycled view is available; a recycled row has its
			// image and name overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(Posters_All_like_User_Activity.this).inflate(
						R.layout.give_class_member_item, null);
			}
			HashMap<String, String> user = userList.get(position);
			// Loads the avatar URL into the row with the shared header image options.
			ImageLoader.getInstance().displayImage(user.get("userFace"),
					(ImageView) convertView.findViewById(R.id.member_img), ImageLoaderOptions.headerOptions);
			((TextView) convertView.findViewById(R.id.member_tx)).setText(user.get("userName"));
			return convertView;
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
