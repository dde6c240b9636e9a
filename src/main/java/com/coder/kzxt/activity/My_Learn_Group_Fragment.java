/*
 * Shows the signed-in user's courses as a pull-to-refresh, load-more list, fetched page by page
 * from a course endpoint whose encrypted JSON reply is decoded before parsing. The fragment
 * inflates its view once and lazily requests the first page. My_Course_AsyncTask builds rows as
 * string maps in arrayList in the background, then on the UI thread swaps that list into
 * arrayList_all, which MyCourseAdapter renders. The task's mode string decides whether a page
 * replaces or extends the rows and which loading, empty or failure layout shows. Tapping a row
 * opens the video player with that course's fields.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Learn_Group_Fragment extends BaseFragment {
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private TextView no_info_text;
	private CustomListView my_listview;
	/**
	 * arrayList_all is what the adapter reads and is reassigned only on the UI thread; arrayList
	 * is filled by a task, and after each finished task both refer to the same object.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all, arrayList;
	private MyCourseAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PublicUtils pu;
	/**
	 * page is the last page requested by load-more; totalpage comes from the reply's totalPages
	 * and bounds it.
	 */
	private int page = 1;
	private int totalpage;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private View v;
	/**
	 * Set once the first page request has started; lazyLoad returns early while it is true.
	 */
	private boolean isPrepared;
	/** 是否已被加载过一次，第二次就不再去请求数据了 */
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pu = new PublicUtils(getActivity());
		arrayList_all = new ArrayList<HashMap<String, String>>();
		arrayList = new ArrayList<HashMap<String, String>>();
		UILApplication.getInstance().addActivity(getActivity());
		// Row images fall back to the default head drawable while loading, for an empty URL or on
		// failure, get 10 px rounded corners, are cached in memory and on disk, and decode as
		// RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head)
				.showImageOnFail(R.drawable.note_def_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the views, so this is the only call that tries
		// lazyLoad; later calls reuse v.
		if (v == null) {
			v = inflater.inflate(R.layout.my_question_list, container, false);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
			no_info_text = (TextView) v.findViewById(R.id.no_info_text);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			my_listview = (CustomListView) v.findViewById(R.id.my_listview);
			adapter = new MyCourseAdapter();
			my_listview.setAdapter(adapter);
			lazyLoad();
		}
		// The listeners below are set again on every call, replacing earlier ones; pull-to-refresh
		// stops the player and fetches page 1 in mode "2".
		my_listview
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						stopMusic();
						if (Constants.API_LEVEL_11) {
							new My_Course_AsyncTask("2").executeOnExecutor(
									Constants.exec, String.valueOf(1));

						} else {
							new My_Course_AsyncTask("2")
									.execute(String.valueOf(1));
						}
					}
				});
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row, so positions start at 1
				HashMap<String, String> hashMap = arrayList_all.get(position - 1);
				// Row keys map to the extras the player reads, for example name goes out as
				// tree_name and studentNum as studyNum.
				String treeid = hashMap.get("treeid");
				String name = hashMap.get("name");
				String teacherName = hashMap.get("teacherName");
				String pic = hashMap.get("middlePicture");
				String level = hashMap.get("level");
				String stuNum = hashMap.get("studentNum");
				Intent intent = new Intent(getActivity(),
						VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", name);
				intent.putExtra("pic", pic);
				intent.putExtra("level", level);
				intent.putExtra("studyNum", stuNum);
				intent.putExtra("teacherName", teacherName);
				startActivityForResult(intent, 1);
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Newer API levels open the general settings screen, older ones the wireless
				// settings, so the user can fix the connection that made the load fail.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the failure views, then refetches page 1 in mode "0", which shows
				// the full loading layout and replaces the rows.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new My_Course_AsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));

				} else {
					new My_Course_AsyncTask("0").execute(String.valueOf(1));
				}
			}
		});
		ViewGroup parent = (ViewGroup) v.getParent();
		// 每次都会执行oncreativeview方法，但是v却只有一个，已经有了父容器，
		// 再次去加入到容器内就会出现这问题。把这个v从其父容器中移除就可以了
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Skips loading if the first request already started, the inherited isVisible flag is
		// false, or a load already succeeded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// With Constants.API_LEVEL_11 set the task runs on the Constants.exec executor; otherwise
		// plain execute is used.
		if (Constants.API_LEVEL_11) {
			new My_Course_AsyncTask("0")
					.executeOnExecutor(Constants.exec, String.valueOf(1));

		} else {
			new My_Course_AsyncTask("0").execute(String.valueOf(1));
		}

		isPrepared = true;

	}

	/**
	 * Every method reads the arrayList_all field at call time, so after onPostExecute swaps it,
	 * notifyDataSetChanged shows the new rows.
	 */
	class MyCourseAdapter extends BaseAdapter {

		public MyCourseAdapter() {

		}

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every shown field is rewritten below, so no
			// text from another course stays.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course, null);
			}
			HashMap<String, String> hashMap = arrayList_all.get(position);
			((TextView) convertView.findViewById(R.id.course_name_text)).setText(hashMap.get("name"));
			((TextView) convertView.findViewById(R.id.teacher_name)).setText(hashMap.get("teacherName"));
			((TextView) convertView.findViewById(R.id.study_time)).setText(hashMap.get("lessonNum") + " 课时");
			convertView.findViewById(R.id.study_money).setVisibility(View.GONE);
			imageLoader.displayImage(hashMap.get("middlePicture"),
					(ImageView) convertView.findViewById(R.id.course_img), options);
			return convertView;
		}

	}

	private class My_Course_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Mode "0" is a first load or retry with the loading layout shown, "1" appends the next
		 * page, "2" is pull-to-refresh, which replaces rows and resets page to 1.
		 */
		private String isload_more;

		public My_Course_AsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 lets onProgressUpdate set the loading layout on the UI thread
			// before the request.
			publishProgress(1);
			try {
				CCM_File_down_up file_down_up = new CCM_File_down_up();
				// Sends the user id, the OAuth token pair and the device id with the page number
				// from params[0].
				String jsonStrDes = file_down_up
						.read_Json_NoThread("https://api.example/Mobile/Index/myCourseAction?&"
								+ "mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum() + "&page=" + params[0]);
				// An empty reply leaves flag false and arrayList untouched, so the failure layouts
				// show while the old rows are kept.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");

					// Modes "0" and "2" start empty; mode "1" copies the current rows into a new
					// list and appends there, so the list on screen is never changed from this
					// background thread.
					if (isload_more.equals("2") || isload_more.equals("0")) {
						arrayList = new ArrayList<HashMap<String, String>>();
					} else {
						arrayList = new ArrayList<HashMap<String, String>>(arrayList);
					}
					// Read whatever the code; with 3 pages, load-more fetches pages 2 and 3 before
					// reporting the list full.
					if (jsonO.has("totalPages")) {
						totalpage = jsonO.getInt("totalPages");
					}
					// Only code 1000 with data yields rows, each keeping its first teacher's
					// nickname or an empty string; any missing field throws and fails the whole
					// call.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray array = new JSONArray(jsonDec);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = array.getJSONObject(i);
							String treeid = jsonObject.getString("courseId");
							String lessonNum = jsonObject.getString("lessonNum");
							String middlePicture = jsonObject.getString("pic");
							String status = jsonObject.getString("status");
							String studentNum = jsonObject
									.getString("studentNum");
							String subtitle = jsonObject.getString("subtitle");
							String name = jsonObject.getString("title");
							String type = jsonObject.getString("type");
							String score = jsonObject.getString("score");
							JSONArray teacherArray = new JSONArray(jsonObject
									.getString("teachers"));
							if (teacherArray.length() > 0) {
								JSONObject teacherObject = teacherArray
										.getJSONObject(0);
								String teacherName = teacherObject
										.getString("nickname");
								hashMap.put("teacherName", teacherName);
							} else {
								hashMap.put("teacherName", "");

							}
							hashMap.put("treeid", treeid);
							hashMap.put("name", name);

							hashMap.put("lessonNum", lessonNum);
							hashMap.put("middlePicture", middlePicture);
							hashMap.put("status", status);
							hashMap.put("studentNum", studentNum);
							hashMap.put("subtitle", subtitle);
							hashMap.put("type", type);
							hashMap.put("score", score);
							arrayList.add(hashMap);
						}

					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}
					flag = true;
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();

			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only mode "0" shows the full loading layout; load-more and refresh keep it hidden.
			if (values[0] == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			} else if (values[0] == 2) {
				// 2004 tells the user the account signed in on another device, 2001 asks them to
				// sign in; both clear stored user info first.
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。",
						Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		protected void onPostExecute(Boolean result_is) {
			super.onPostExecute(result_is);
			// A null activity means the fragment is detached, so no view is touched.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				my_listview.onRefreshComplete();
				// The swap and the refresh close run whatever the result.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
				if (result_is) {

					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					if (isload_more.equals("2")) {
						// Refresh restarts paging, so the next load-more asks for page 2.
						page = 1;
						my_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);

					// No rows hides the list and turns load-more off.
					if (arrayList_all.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");
						my_listview.setVisibility(View.GONE);
						my_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);
						// Reset after each successful load with rows; it reads page and totalpage
						// when called, e.g. totalpage 3 and page 1 request page 2, then 3, and at
						// page 3 the list is marked full.
						my_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (totalpage > page) {
											page = page + 1;
											if (Constants.API_LEVEL_11) {
												new My_Course_AsyncTask("1")
														.executeOnExecutor(
																Constants.exec,
																String.valueOf(page));
											} else {
												new My_Course_AsyncTask("1")
														.execute(String
																.valueOf(page));
											}
										} else {
											my_listview
													.onLoadMoreComplete_full();
										}
									}
								});
					}
					// Set only on success; together with isPrepared it stops lazyLoad from
					// fetching again.
					mHasLoadedOnce = true;

				} else {
					// On failure the list is hidden and the network-settings and retry views show.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);

					my_listview.setCanLoadMore(false);

				}

			}
		}

	}

	/**
	 * Stops playback only when the player is playing; pull-to-refresh calls it first.
	 */
	private void stopMusic(){
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
	}
	@Override
	public void onDestroy() {
		// Released when the fragment is destroyed; the player cannot be used after this.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pause and resume are reported to the statistics service in step with the fragment
		// lifecycle.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
