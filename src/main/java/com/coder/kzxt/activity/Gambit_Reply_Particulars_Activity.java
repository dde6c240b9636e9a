/*
 * Shows one answer in a thread as a list header with author, time, text blocks, images and an
 * optional voice clip, and below it the comments on that answer, which CommentTask loads from the
 * server. Tapping a comment sets replyTo, so the next post is addressed to that commenter; post
 * sends the text and, on success, clears the input and reloads the comments. The reply id from the
 * intent is used both to fetch comments and as postId when posting, while the Gambit extra
 * supplies the header. One MediaPlayer is reused for every voice playback and released in
 * onDestroy.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Comment;
import com.coder.kzxt.entity.Gambit;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 一条话题回复的详情：回复内容和对它的全部回复，可以回复这条回答或其中某人
 */
public class Gambit_Reply_Particulars_Activity extends Activity {

	private PublicUtils pu;
	private Gambit gambit;
	private String replyId;
	/**
	 * Only the value MainFragment lets a tap on the author's avatar open the member info page.
	 */
	private String from;
	/**
	 * Replaced wholesale by each successful load, never appended to.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private CommentAdapter adapter;
	private TextView all_reply_tx;
	private LinearLayout jiazai_layout, load_fail_layout;
	private EditText gambit_write_edit;
	// 正在回复的那条回复，为空时回复这条回答本身
	private Comment replyTo;
	private Dialog postDialog;
	/**
	 * Each playback resets this player, and onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gambit_reply_particulars);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		gambit = (Gambit) getIntent().getSerializableExtra("gambit");
		replyId = getIntent().getStringExtra("reply_id");
		from = getIntent().getStringExtra("from");

		((TextView) findViewById(R.id.title)).setText("回复详情");
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		gambit_write_edit = (EditText) findViewById(R.id.gambit_write_edit);
		ListView my_listview = (ListView) findViewById(R.id.my_listview);
		// Added before setAdapter and not selectable, so item positions in the click listener are
		// one higher than comment indexes.
		my_listview.addHeaderView(header(), null, false);
		adapter = new CommentAdapter();
		my_listview.setAdapter(adapter);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.load_fail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry hides the failure layout and reruns the same load; onPreExecute shows the
				// loading layout again.
				new CommentTask().executeOnExecutor(Constants.exec);
			}
		});
		// 点一条回复：回复这个人
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so the first comment arrives as position 1 and maps to
				// index 0.
				replyTo = comments.get(position - 1);
				gambit_write_edit.setHint("回复" + replyTo.getCuserName() + "：");
			}
		});
		findViewById(R.id.gambit_post_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		// The header is built before this load starts, so all_reply_tx is already set when
		// onPostExecute writes to it.
		new CommentTask().executeOnExecutor(Constants.exec);
	}

	/** 回复本身：作者、时间、文字和图片或语音 */
	private View header() {
		View header = LayoutInflater.from(this).inflate(R.layout.gambit_reply_header, null);
		ImageView user_head_img = (ImageView) header.findViewById(R.id.user_head_img);
		ImageLoader.getInstance().displayImage(gambit.getGuserFace(), user_head_img, ImageLoaderOptions.headerOptions);
		((TextView) header.findViewById(R.id.user_name)).setText(gambit.getGuserName());
		((TextView) header.findViewById(R.id.user_time)).setText(gambit.getGcreatedTime());
		// Any gender other than male, including null, gets the female icon.
		header.findViewById(R.id.iuser_name_sex).setBackgroundResource(
				"male".equals(gambit.getGuserGender()) ? R.drawable.user_male : R.drawable.user_female);
		user_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from any other screen, the avatar tap does nothing.
				if ("MainFragment".equals(from)) {
					Intent intent = new Intent(Gambit_Reply_Particulars_Activity.this, Members_Of_ClassInfo_Activity.class);
					intent.putExtra("userid", gambit.getGpostUserId());
					startActivity(intent);
				}
			}
		});

		LinearLayout content_ly = (LinearLayout) header.findViewById(R.id.content_ly);
		final ArrayList<String> imgUrls = new ArrayList<String>();
		// Blocks are added in list order; types other than text and img are skipped.
		if (gambit.getList_msg() != null) {
			for (HashMap<String, String> msg : gambit.getList_msg()) {
				if ("text".equals(msg.get("type_msg"))) {
					View v = LayoutInflater.from(this).inflate(R.layout.gambit_1_tiem, content_ly, false);
					((TextView) v.findViewById(R.id.title_tx)).setText(msg.get("content").trim());
					content_ly.addView(v);
				} else if ("img".equals(msg.get("type_msg"))) {
					// Image blocks hold HTML; Jsoup takes the src of the first img element that
					// has one, or an empty string.
					final String url = Jsoup.parse(msg.get("content")).getElementsByTag("img").attr("src");
					// Taken before the add, so the third image gets index 2, its place in imgUrls
					// for the picture viewer.
					final int index = imgUrls.size();
					imgUrls.add(url);
					View v = LayoutInflater.from(this).inflate(R.layout.gambit_0_item, content_ly, false);
					ImageView add_imgview = (ImageView) v.findViewById(R.id.add_imgview);
					ImageLoader.getInstance().displayImage(url, add_imgview, ImageLoaderOptions.courseOptions);
					add_imgview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Gambit_Reply_Particulars_Activity.this, ViewPagePicsNetAct.class);
							// The whole list goes to the viewer, so it can page through every
							// image of this answer, starting at the tapped one.
							intent.putStringArrayListExtra("imgurl", imgUrls);
							intent.putExtra("index", index);
							startActivity(intent);
						}
					});
					content_ly.addView(v);
				}
			}
		}
		if (!TextUtils.isEmpty(gambit.getGaudioUrl())) {
			View voice = header.findViewById(R.id.voice_bj_layout);
			voice.setVisibility(View.VISIBLE);
			((TextView) header.findViewById(R.id.video_time_text)).setText(gambit.getGaudioDuration() + "\"");
			voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(gambit.getGaudioUrl());
				}
			});
		}
		// Kept for CommentTask, which writes the comment count here.
		all_reply_tx = (TextView) header.findViewById(R.id.all_reply_tx);
		return header;
	}

	private void playVoice(String url) {
		try {
			// reset returns the player to idle, so a new source can be set even while a clip is
			// playing or prepared.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Prepares without blocking the main thread; playback begins in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any exception thrown while setting up playback ends in this toast.
			Toast.makeText(this, "播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG).show();
		}
	}

	private void post() {
		// Trimmed first, so whitespace-only input counts as empty.
		String content = gambit_write_edit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Emoji are rejected before any request is made.
		if (TextUitl.containsEmoji(content)) {
			Toast.makeText(this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until the request succeeds or fails; both handlers dismiss it.
		postDialog = MyPublicDialog.createLoadingDialog(this);
		postDialog.show();
		RequestParams params = new RequestParams();
		params.put("mid", pu.getUid() + "");
		params.put("threadId", gambit.getGid());
		params.put("postId", replyId);
		// Without replyTo the request carries no commentId at all.
		if (replyTo != null) {
			params.put("commentId", replyTo.getCid());
		}
		params.put("content", content);
		params.put("oauth_token", pu.getOauth_token());
		params.put("oauth_token_secret", pu.getOauth_token_secret());
		// The device id travels in the query string, and the other values in the post body.
		HttpUtil.post("http://api.school.example/Mobile/Index/postClassThreadAction?deviceId=" + pu.getImeiNum(),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						dismissDialog();
						try {
							// The response is decrypted before parsing; code 1000 means success,
							// and any other code shows the server's msg.
							JSONObject jsonObject = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", content));
							if (jsonObject.getInt("code") == 1000) {
								Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
								gambit_write_edit.setText("");
								// Resetting the hint and replyTo points the next post at the
								// answer again, then a reload shows the new reply.
								gambit_write_edit.setHint("回复这条回答");
								replyTo = null;
								new CommentTask().executeOnExecutor(Constants.exec);
							} else {
								Toast.makeText(getApplicationContext(), "回复失败:" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Decryption or JSON errors, such as a missing code, end in the
							// generic failure toast.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dismissDialog();
						Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	private void dismissDialog() {
		// Guarded so it can also run from onDestroy when no post was made.
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}
	}

	/** 读取这条回答的全部回复 */
	private class CommentTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled off the main thread and handed to comments only on success, so a failed load
		 * leaves the shown list as it was.
		 */
		private ArrayList<Comment> list = new ArrayList<Comment>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"http://api.school.example/Mobile/Index/getClassPostCommentAction?postId=" + replyId
								+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());
				// An empty response counts as failure, as does any code other than 1000 below.
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
				// The code is read as a string here but as an int in post; JSONObject converts
				// either way.
				if (!jsonO.getString("code").equals("1000")) {
					return false;
				}
				JSONArray array = jsonO.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Comment comment = new Comment();
					comment.setCid(object.getString("id"));
					comment.setCuserId(object.getString("userId"));
					comment.setCuserName(object.getString("userName"));
					comment.setCreplyName(object.getString("replyName"));
					comment.setCcontent(object.getString("content"));
					comment.setCcreatedTime(object.getString("createdTime"));
					list.add(comment);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips UI updates once the activity is closing.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Swapping the reference is enough, because the adapter reads the comments field
				// on every call.
				comments = list;
				all_reply_tx.setText("全部" + comments.size() + "条回复");
				adapter.notifyDataSetChanged();
			} else {
				// On failure the old list stays and the retry layout appears.
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The inflated root is cast straight to TextView when the text is set.
				convertView = LayoutInflater.from(Gambit_Reply_Particulars_Activity.this).inflate(R.layout.gambit_reply_item, parent, false);
			}
			Comment comment = comments.get(position);
			// 名字用 style_text0，时间用 style_text2，与话题详情里的回复一致
			String names = TextUtils.isEmpty(comment.getCreplyName()) ? comment.getCuserName()
					: comment.getCuserName() + "回复" + comment.getCreplyName();
			// For user A replying to B with text hi at time T this gives A回复B:hi, two spaces, then
			// T.
			String text = names + ":" + comment.getCcontent() + "  " + comment.getCcreatedTime();
			SpannableString styled = new SpannableString(text);
			// Covers the names plus the colon after them, hence the added 1.
			styled.setSpan(new TextAppearanceSpan(Gambit_Reply_Particulars_Activity.this, R.style.style_text0), 0,
					names.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Starts at text length minus time length, so it covers exactly the time at the end.
			styled.setSpan(new TextAppearanceSpan(Gambit_Reply_Particulars_Activity.this, R.style.style_text2),
					text.length() - comment.getCcreatedTime().length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) convertView).setText(styled, TextView.BufferType.SPANNABLE);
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

	@Override
	protected void onDestroy() {
		// Releasing the player stops any clip still playing; dismissing the dialog keeps it from
		// outliving the activity's window.
		mMediaPlayer.release();
		dismissDialog();
		super.onDestroy();
	}
}
