/*
 * Lists the classes of the category passed in the "categoryId" extra and lets the user open a
 * class or join one. onCreate binds the views and starts SelectClassAsyncTask, which fetches and
 * decodes the list in the background and, on the UI thread, swaps selecList and toggles the
 * loading, empty and failure layouts. A row's join button runs JoinClassAsyncTask; on success it
 * reloads the list, broadcasts a refresh and sets RefresLastActivity, so leaving by the back key
 * or the left image returns result 1. A detail screen that returns result 1 also triggers a
 * reload.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectClassActivity extends Activity {
	private ListView class_select_listview;
	private ImageView leftImage;
	private String categoryId;
	private LinearLayout jiazai_layout;// 加载
	private LinearLayout no_info_layout;// 无信息
	private LinearLayout load_fail_layout;// 加载失败
	private RelativeLayout network_set_layout;// 网络设置
	private Button load_fail_button;// 重新加载按钮
	private PublicUtils pu;// 公共工具
	private SelectClassAdapter adapter;
	/**
	 * Never modified in place: each finished load replaces it with a new list, and the adapter
	 * reads this field directly, so notifyDataSetChanged must follow each swap.
	 */
	private ArrayList<HashMap<String, String>> selecList;
	private Dialog joinDialog;
	private ImageLoader imageLoader;// 图片加载
	private DisplayImageOptions options;
	/**
	 * Becomes true only after a successful join; both exit paths then call setResult(1) so the
	 * caller knows to refresh.
	 */
	private boolean RefresLastActivity = false;
	/**
	 * Starts true so the first load shows jiazai_layout. A successful join sets it false, and
	 * nothing in this class sets it back, so every later load (retry, return from the detail
	 * screen) skips the loading layout.
	 */
	private boolean dialogFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_class);
		initConfiguration();
		initView();
		initListener();
		// categoryId is read in initView, so initView must run before this task starts; a missing
		// extra is appended to the query as the text "null".
		new SelectClassAsyncTask().executeOnExecutor(
				Constants.exec, new String[] { categoryId });
	}

	// 初始化
	private void initConfiguration() {
		pu = new PublicUtils(this);
		selecList = new ArrayList<HashMap<String, String>>();
		// The same placeholder covers loading, an empty URI and failure. Corners are rounded with
		// radius 100, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_class)
				.showImageForEmptyUri(R.drawable.default_class)
				.showImageOnFail(R.drawable.default_class)
				.displayer(new RoundedBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}

	private void initView() {
		categoryId = getIntent().getStringExtra("categoryId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText("选择班级");
		class_select_listview = (ListView) findViewById(R.id.class_select_listview);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		adapter = new SelectClassAdapter();
		class_select_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a join the default result is left, so the caller sees no request to
				// refresh.
				if (RefresLastActivity) {
					setResult(1);
				}
				finish();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses between the general settings screen and the wireless settings screen
				// depending on the Constants.API_LEVEL_11 flag.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides both failure layouts before retrying; the loading layout then appears only
				// if dialogFlag is still true.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				new SelectClassAsyncTask().executeOnExecutor(
						Constants.exec, new String[] { categoryId });
			}
		});
		// 子项点击事件监听
		class_select_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SelectClassActivity.this,
						Class_Particulars_Activity.class);
				// position indexes selecList directly because the list has no header views.
				intent.putExtra("classId", (String) selecList.get(position)
						.get("classId"));
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses a loading dialog left open by a join still in progress, so no dialog window
		// outlives the activity.
		if (joinDialog != null && joinDialog.isShowing()) {
			joinDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 设置此Activity的名称 ,用于百度统计
		 */
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 设置此Activity的名称 ,用于百度统计
		 */
		StatService.onPause(this);
	}

	// Activity处理完成之后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 1 reloads. The list stays hidden until the new load succeeds;
		// on failure it stays hidden behind the failure layout.
		if (requestCode == 1 && resultCode == 1) {
			class_select_listview.setVisibility(View.GONE);
			new SelectClassAsyncTask()
					.executeOnExecutor(Constants.exec,
							new String[] { categoryId });
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 重写监听，监听物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held key. Back is consumed here with the
		// same result logic as the left image, and every other key returns false without calling
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (RefresLastActivity) {
				setResult(1);
			}
			finish();
			return true;
		} else {
			return false;
		}
	}

	// 选择适配器
	class SelectClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selecList.size();
		}

		@Override
		public Object getItem(int position) {
			return selecList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row. Inflating with a null parent is why InflateParams is
			// suppressed.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectClassActivity.this)
						.inflate(R.layout.select_class_item, null);
			}
			ImageView class_img = (ImageView) convertView
					.findViewById(R.id.class_img);
			TextView class_name_text = (TextView) convertView
					.findViewById(R.id.class_name_text);
			TextView class_create_tx = (TextView) convertView
					.findViewById(R.id.class_create_tx);
			TextView class_numm_tx = (TextView) convertView
					.findViewById(R.id.class_numm_tx);
			TextView now_selectclass_state = (TextView) convertView
					.findViewById(R.id.now_selectclass_state);
			Button join_class_bt = (Button) convertView
					.findViewById(R.id.join_class_bt);

			// These keys must match the ones SelectClassAsyncTask puts into each map.
			HashMap<String, String> hashMap = selecList.get(position);
			String className = hashMap.get("className");
			String createName = hashMap.get("createName");
			String createUid = hashMap.get("createUid");
			final String classId = hashMap.get("classId");
			String logo = hashMap.get("logo");
			String memberNum = hashMap.get("memberNum");
			String status = hashMap.get("status");

			imageLoader.displayImage(logo, class_img, options);
			class_name_text.setText(className);
			class_create_tx.setText("创建者：" + createName);
			class_numm_tx.setText(memberNum + "人");
			// 对班级的加入情况处理
			if (status.equals("1")) {// 已加入
				now_selectclass_state.setText("已加入");
				now_selectclass_state.setBackgroundColor(getResources().getColor(
						R.color.style_lv));
			} else if (status.equals("2")) {// 待审核
				now_selectclass_state.setText("待审核");
				now_selectclass_state.setBackgroundColor(getResources().getColor(
						R.color.style_huang));
			} else if (status.equals("3")) {// 未加入
				now_selectclass_state.setText("未加入");
				now_selectclass_state.setBackgroundColor(getResources().getColor(
						R.color.hui17_new));
			} else if (status.equals("4")) {// 禁止加入
				now_selectclass_state.setText("禁止加入");
				now_selectclass_state.setBackgroundColor(getResources().getColor(
						R.color.style_hong));
			}

			// The listener is set again on every bind so that it captures this row's classId and
			// not the id of a row the view showed earlier.
			join_class_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 加入按钮的处理
					new JoinClassAsyncTask().executeOnExecutor(
							Constants.exec,
							new String[] { classId });
				}
			});
			return convertView;
		}
	}

	// 选择班级异步操作
	private class SelectClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task builds its own list, so a reload never alters the list the adapter is showing
		 * until onPostExecute swaps it in.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs onProgressUpdate on the UI thread, which shows the loading layout before the
			// network call.
			publishProgress(1);
			try {
				String url = "https://api.example/Mobile/Index/getClassListAction"
						+ "?mid=" + pu.getUid() + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId="
						+ pu.getImeiNum() + "&categoryId=" + params[0];
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				// An empty reply leaves flag false, which leads to the failure and
				// network-settings layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a "data" array fills the list. Any other code still
					// reaches flag = true, so for example a reply with code "1001" shows the empty
					// layout, not the failure one.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							jsonObject.getString("categoryId");
							String className = jsonObject
									.getString("className");// 班级名
							String createName = jsonObject
									.getString("createName");// 创建人名字
							String createUid = jsonObject
									.getString("createUid");// 创建人id
							String classId = jsonObject.getString("classId");// 班级id
							String logo = jsonObject.getString("logo");// logo
							String memberNum = jsonObject
									.getString("memberNum");// 班级成员数
							String status = jsonObject.getString("status");// 加入班级状态

							hashMap.put("className", className);
							hashMap.put("createName", createName);
							hashMap.put("createUid", createUid);
							hashMap.put("classId", classId);
							hashMap.put("logo", logo);
							hashMap.put("memberNum", memberNum);
							hashMap.put("status", status);
							arrayList.add(hashMap);
						}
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
			if (values[0] == 1) {
				if (dialogFlag) {
					jiazai_layout.setVisibility(View.VISIBLE);
					dialogFlag = true;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// The swap happens on failure too, so the adapter then shows whatever was parsed,
			// often nothing.
			selecList = arrayList;
			adapter.notifyDataSetChanged();
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				// The list itself is shown even when empty, with no_info_layout over it.
				if (selecList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
				} else {
					no_info_layout.setVisibility(View.GONE);
				}
				class_select_listview.setVisibility(View.VISIBLE);
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
				network_set_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 加入班级异步操作
	private class JoinClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String url = "https://api.example/Mobile/Index/addClassAction"
						+ "?mid=" + pu.getUid() + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId="
						+ pu.getImeiNum() + "&classId=" + params[0];
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密
					String jsonStr = Decrypt_Utils.decode(
							"YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Here a non-1000 code counts as failure, unlike in the list load; a failed
					// join gives no message and leaves the list unchanged.
					if (jsonO.getString("code").equals("1000")
							&& jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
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
			if (values[0] == 1) {
				// Stored in the field so that both onPostExecute and onDestroy can dismiss it.
				joinDialog = MyPublicDialog.createLoadingDialog(SelectClassActivity.this);
				joinDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is finishing, the dialog is left to onDestroy to dismiss.
			if (isFinishing()) {
				return;
			}
			if (joinDialog != null) {
				if (joinDialog.isShowing()) {
					joinDialog.dismiss();
				}
			}
			if (result) {
				// Clearing dialogFlag makes the reload refresh the list without showing the
				// full-screen loading layout.
				dialogFlag = false;
				new SelectClassAsyncTask().executeOnExecutor(Constants.exec, new String[] { categoryId });
				Toast.makeText(getApplicationContext(), "加入成功", Toast.LENGTH_SHORT).show();
				final Intent intent = new Intent();
				// Lets any receiver registered for this action refresh its own data after the
				// join.
				intent.setAction("com.coder.CNCNC.activity.refreshdata");
				sendBroadcast(intent);
				RefresLastActivity = true;
			}
		}
	}
}
