/*
 * Shows one poster comment with its paged replies, and lets a logged-in user like the comment or a
 * reply and post a new reply. onCreate reads the comment's text, author, like count, liker avatars
 * and reply count from the launching Intent, builds a list whose header shows that comment, then
 * starts PostersCommentReplyTask for page 1. That task fills comlist on a background thread, and
 * onPostExecute swaps it into arrayList, which CommentAdapter renders; pull-down reloads page 1
 * and loading more fetches page + 1. Posting goes through SubmitPosetersCommnetReplyAsyncTask,
 * which puts the new reply at the top locally; isreply, replyId and i_replyName pick the reply it
 * answers, and InputHandler clears them when the layout grows back. When refresh is set, leaving
 * returns result code 1 with the new reply count and whether the comment was liked.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.asyntask.utils.PraiseAsynTask;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ResizeLayout;
import com.coder.kzxt.views.ResizeLayout.OnResizeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：海报评论详情页
 */
public class Posters_Comment_Particulars_Activity extends Activity {
	private ImageView like0_img;
	private ImageView like1_img;
	private ImageView like2_img;
	private ImageView like3_img;
	private ImageView like4_img;
	private TextView commentNum;
	private TextView likeNum;
	private Button load_fail_button;
	private LinearLayout load_fail_layout;
	private TextView title;
	/**
	 * Trimmed text of the reply being posted, copied from comment_ed when the post button is
	 * tapped; the submit task sends it and also uses it for the row it inserts locally.
	 */
	private String replyString;
	// 选中评论后该评论ID
	private String replyId;
	/**
	 * Comes from the Intent and is sent unchanged with both the reply query and the reply
	 * submission.
	 */
	private String cmtStatId;
	private TextView leftText;
	private ListView my_listview;
	private PullToRefreshListView mPullListView;
	private PublicUtils pu;
	private EditText comment_ed;
	private TextView post_button;
	private ImageLoader imageLoader;
	// 海报id
	private String postersId;
	/**
	 * Id of the comment shown in the header: the query uses it as cmtId, the header like sends it
	 * to PraiseAsynTask, and it is returned to the caller in the result Intent.
	 */
	private String comment_id;
	private View fenge1;
	private View fenge2;
	// 头部内容view
	private View headerView;
	private ImageView user_head_img;
	private TextView user_name;
	private TextView user_time;
	private TextView posters_content_text;
	private TextView praise_num_tx;
	private TextView replay_num_tx;
	/**
	 * Like count of the header comment as a decimal string; the header like handler parses it and
	 * adds one, e.g. "12" becomes "13".
	 */
	private String good;
	/**
	 * "1" means the current user already liked the header comment, and the like handler then does
	 * nothing; any other value allows one like.
	 */
	private String isGood;
	private TextView tv_one;
	private LinearLayout jiazai_layout;
	/**
	 * Page count reported by the server; onPostExecute compares it with page to decide whether
	 * more replies can be loaded.
	 */
	private int totalpage;
	/**
	 * Last page requested: the load-more handler increments it before the request, and a
	 * successful pull-down reload resets it to 1.
	 */
	private int page=1;
	/**
	 * List the background task appends to; onPreExecute replaces it with a copy, so rows are never
	 * added to the list the adapter is currently reading.
	 */
	private ArrayList<HashMap<String, String>> comlist;
	/**
	 * List CommentAdapter reads; it is reassigned only in onPostExecute, and a posted reply is
	 * inserted at its front.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private CommentAdapter adapter;
	/**
	 * True after a reply row is tapped, so the next post is sent as an answer to replyId; a
	 * successful post or InputHandler resets it.
	 */
	private boolean isreply = false;
	/**
	 * Total reply count as a string from the server; it labels commentNum and goes up by one after
	 * each successful post.
	 */
	private String total;
	private RelativeLayout like_pe_num_ly;
	private String sendFace;
	private String com_content;
	private String sendName;
	private String ctm;
	/**
	 * Avatar URLs of users who liked the header comment, in display order; showGoodHeader shows at
	 * most the first five.
	 */
	private ArrayList<String> goodList;
	private Dialog likeDialog;
	/**
	 * Reply count from the Intent; it only seeds showReplyNum, which later takes the server total
	 * and is returned as replyNum.
	 */
	private String replyCnt;
	private int showReplyNum;
	private RelativeLayout bottom_ly;
	/**
	 * Name of the reply being answered; a post stores it as beReplyName in the new row, and it
	 * stays empty for a reply to the comment itself.
	 */
	private String i_replyName = "";
	private InputHandler mHandler; // 键盘收回、弹出Handler
	private final static int MSG_RESIZE = 1;// 键盘收回、弹出消息
	private final static int BIGGER = 1;// 键盘收回、弹出状态
	private final static int SMALLER = 2;// 键盘收回、弹出状态
	/**
	 * Set after a like on the header comment or a successful post; only then does leaving the page
	 * set a result for the caller.
	 */
	private boolean refresh = false;
	/**
	 * Set only by the header like, telling the caller that the comment's like state changed.
	 */
	private boolean refreshGood = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posters_comment_particulars);
		
		 mHandler = new InputHandler();

		pu = new PublicUtils(Posters_Comment_Particulars_Activity.this);
		imageLoader = ImageLoader.getInstance();
		comlist = new ArrayList<HashMap<String, String>>();
		arrayList = new ArrayList<HashMap<String, String>>();
		postersId = getIntent().getStringExtra("postersId");
		comment_id = getIntent().getStringExtra("comment_id");
		cmtStatId = getIntent().getStringExtra("cmtStatId");
		com_content = getIntent().getStringExtra("com_content");
		sendName = getIntent().getStringExtra("sendName");
		replyCnt = getIntent().getStringExtra("replyCnt");
		// replyCnt must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException for any other value, including a missing extra.
		showReplyNum = Integer.parseInt(replyCnt);

		good = getIntent().getStringExtra("good");
		isGood = getIntent().getStringExtra("isGood");
		// Unchecked cast; the extra must be an ArrayList of avatar URL strings, because the like
		// handler later appends to it.
		goodList = (ArrayList<String>) getIntent().getSerializableExtra(
				"goodList");
		sendFace = getIntent().getStringExtra("sendFace");
		ctm = getIntent().getStringExtra("ctm");
		leftText = (TextView) findViewById(R.id.leftText);
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		bottom_ly = (RelativeLayout) findViewById(R.id.bottom_ly);
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.my_layout);
		// Every size change becomes a MSG_RESIZE message: arg1 is SMALLER when the height shrinks,
		// e.g. from 1200 to 700 as the keyboard opens, and BIGGER otherwise, which InputHandler
		// treats as the keyboard closing.
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				// h变小是因为输入法的弹出
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		leftText.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Same result logic as onKeyDown, so the back arrow and the back key report
				// changes in the same way.
				if (refresh) {
					Intent intent = new Intent();
					intent.putExtra("comment_id", comment_id);
					intent.putExtra("replyNum", showReplyNum + "");
					intent.putExtra("refreshGood", refreshGood);
					setResult(1, intent);
				}
				finish();
			}
		});

		comment_ed = (EditText) findViewById(R.id.comment_ed);

		post_button = (TextView) findViewById(R.id.post_button);

		mPullListView = (PullToRefreshListView) findViewById(R.id.mpull_listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		my_listview = mPullListView.getRefreshableView();
		headerView = this.getLayoutInflater().inflate(
				R.layout.posters_comment_header, null);
		user_head_img = (ImageView) headerView.findViewById(R.id.user_head_img);
		user_name = (TextView) headerView.findViewById(R.id.user_name);
		user_time = (TextView) headerView.findViewById(R.id.user_time);
		posters_content_text = (TextView) headerView
				.findViewById(R.id.posters_content_text);
		praise_num_tx = (TextView) headerView.findViewById(R.id.praise_num_tx);
		replay_num_tx = (TextView) headerView.findViewById(R.id.replay_num_tx);
		like_pe_num_ly = (RelativeLayout) headerView
				.findViewById(R.id.like_pe_num_ly);
		tv_one = (TextView) headerView.findViewById(R.id.tv_one);
		like0_img = (ImageView) headerView.findViewById(R.id.like0_img);
		like1_img = (ImageView) headerView.findViewById(R.id.like1_img);
		like2_img = (ImageView) headerView.findViewById(R.id.like2_img);
		like3_img = (ImageView) headerView.findViewById(R.id.like3_img);
		like4_img = (ImageView) headerView.findViewById(R.id.like4_img);
		commentNum = (TextView) headerView.findViewById(R.id.commentNum);
		likeNum = (TextView) headerView.findViewById(R.id.likeNum);
		fenge1 = headerView.findViewById(R.id.fenge1);
		fenge2 = headerView.findViewById(R.id.fenge2);
		// The header is added before setAdapter, because older ListView versions do not allow
		// addHeaderView after an adapter has been set.
		my_listview.addHeaderView(headerView);
		adapter = new CommentAdapter();
		my_listview.setAdapter(adapter);
		my_listview.setDivider(null);
		my_listview.setCacheColorHint(getResources().getColor(
				R.color.transparent)); // 以免出现滚动黑色
		my_listview.setSelector(R.color.transparent);
		// The list stays hidden until the first successful load makes it and the input bar
		// visible.
		my_listview.setVisibility(View.GONE);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Mode "2" is a reload of page 1; below API 11 the task uses plain execute
						// instead of the shared Constants.exec executor.
						if (Constants.API_LEVEL_11)
							new PostersCommentReplyTask("2").executeOnExecutor(
									Constants.exec,
									new String[] { String.valueOf(1) });
						else
							new PostersCommentReplyTask("2").execute(String
									.valueOf(1));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is advanced before the request, so each load-more asks for the next
						// page; mode "1" appends those rows to the existing comlist.
						page = page + 1;
						if (Constants.API_LEVEL_11)
							new PostersCommentReplyTask("1")
									.executeOnExecutor(Constants.exec,
											new String[] { String.valueOf(page) });
						else
							new PostersCommentReplyTask("1").execute(String
									.valueOf(page));
					}
				});
		mPullListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int scrollY = my_listview.getLastVisiblePosition();
					scrollY = my_listview.getCount();
					scrollY = my_listview.getFirstVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-down refresh is enabled only while the list is scrolled fully to the top,
				// as estimated by getScrollY.
				int scrollY = getScrollY();
				if (scrollY == 0) {
					mPullListView.setPullRefreshEnabled(true);
				} else {
					mPullListView.setPullRefreshEnabled(false);
				}
				// When every row already fits on screen, there is nothing left to scroll to, so
				// the no-more-data state is set.
				if (totalItemCount <= visibleItemCount) {
					mPullListView.setHasMoreData(false);
				}
			}
		});
		like_pe_num_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						Posters_Comment_Particulars_Activity.this,
						Posters_All_like_User_Activity.class);
				// Passes comment_id under the "postersId" key, with type "praise", so the liker
				// list opens for this comment.
				intent.putExtra("type", "praise");
				intent.putExtra("postersId", comment_id);
				startActivity(intent);
			}
		});
		praise_num_tx.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				// When pu.getIsLogin() is empty, the tap opens LoginActivity and nothing is liked.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(
							Posters_Comment_Particulars_Activity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// Only adding a like is supported: the request goes out at once, but the
					// count, icon and avatar row change 800 ms later, after the +1 animation on
					// tv_one has played.
					if (!isGood.equals("1")) {
						Animation loadAnimation = AnimationUtils.loadAnimation(
								Posters_Comment_Particulars_Activity.this,
								R.anim.praise_add1);
						tv_one.setVisibility(View.VISIBLE);
						tv_one.startAnimation(loadAnimation);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								tv_one.setVisibility(View.GONE);

								Drawable nav_up = getResources().getDrawable(
										R.drawable.praise_later);
								nav_up.setBounds(0, 0,
										nav_up.getMinimumWidth(),
										nav_up.getMinimumHeight());
								praise_num_tx.setCompoundDrawables(nav_up,
										null, null, null);
								praise_num_tx.setTextColor(getResources()
										.getColor(R.color.hong9_new));
								good = String.valueOf((Integer.parseInt(good) + 1));
								praise_num_tx.setText(good);
								likeNum.setText(good);
								// The user's own avatar is appended at the end of goodList, so it
								// appears in the header only if fewer than five likers were listed
								// before; e.g. with 3 likers it becomes the fourth avatar, and
								// with 5 or more it is not shown.
								goodList.add(pu.getUface());
								showGoodHeader();
								isGood = "1";
								refresh = true;
								refreshGood = true;
							}

						}, 800);
						// Sends the like with type "comment" for comment_id; the "reply" type is
						// used for reply rows.
						new PraiseAsynTask(
								Posters_Comment_Particulars_Activity.this,
								comment_id, "comment")
								.executeOnExecutor(Constants.exec);
					}
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure panel and reloads page 1 in mode "0", which shows the
				// loading view again.
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11)
					new PostersCommentReplyTask("0").executeOnExecutor(
							Constants.exec, new String[] { String.valueOf(1) });
				else
					new PostersCommentReplyTask("0").execute(String
							.valueOf(1));
			}
		});
		post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: login, network, emoji, then empty text; each failure
				// stops the post with a toast or the login screen.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(
							Posters_Comment_Particulars_Activity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (NetworkUtil
							.isNetworkAvailable(Posters_Comment_Particulars_Activity.this)) {
						if (TextUitl.containsEmoji(comment_ed.getText()
								.toString().trim())) {
							Toast.makeText(Posters_Comment_Particulars_Activity.this, "不支持输入Emoji表情符号",
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtils.isEmpty(comment_ed.getText()
									.toString().trim())) {
								Toast.makeText(getApplicationContext(),
										"还没有输入评论", Toast.LENGTH_SHORT).show();
							} else {
								replyString = comment_ed.getText().toString()
										.trim();

								// A plain post sends "" as the target id, meaning a reply to the
								// comment itself; after a row tap, the tapped reply's id is sent.
								if (!isreply) {
									new SubmitPosetersCommnetReplyAsyncTask()
											.executeOnExecutor(
													Constants.exec, "");

								} else {
									new SubmitPosetersCommnetReplyAsyncTask()
											.executeOnExecutor(Constants.exec,
													replyId);
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络未连接",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// The first load uses mode "0", the only mode that shows jiazai_layout while waiting.
		if (Constants.API_LEVEL_11)
			new PostersCommentReplyTask("0").executeOnExecutor(
					Constants.exec, new String[] { String.valueOf(1) });
		else
			new PostersCommentReplyTask("0").execute(String
					.valueOf(1));
	}

	// 判断滚动的距离,来确定是否使用ListView的下拉刷新功能,当ListView滚动的距离为0才启用下拉刷新
	public int getScrollY() {
		int c = 0;
		View firstVisibleChild = my_listview.getChildAt(0);
		if (firstVisibleChild != null) {
			int firstVisiblePosition = my_listview.getFirstVisiblePosition();
			// Assumes every row is as tall as the first visible child; e.g. position 3, row height
			// 200 and top -50 give 50 + 600 = 650. With no children, it returns 0.
			c = -firstVisibleChild.getTop() + firstVisiblePosition
					* firstVisibleChild.getHeight();
		}
		return c;
	}

	/**
	 * Shows one avatar slot per entry in goodList, up to five, in list order, and hides the unused
	 * slots; e.g. 3 entries show like0 to like2, and 8 entries show the first five. An empty list
	 * hides the whole liker row and its divider.
	 */
	private void showGoodHeader() {
		if (goodList.size() > 0) {
			like_pe_num_ly.setVisibility(View.VISIBLE);
			fenge1.setVisibility(View.VISIBLE);
			if (goodList.size() == 1) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.GONE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodList.get(0), like0_img,
						ImageLoaderOptions.headerOptions);
			} else if (goodList.size() == 2) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodList.get(0), like0_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(1), like1_img,
						ImageLoaderOptions.headerOptions);
			} else if (goodList.size() == 3) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodList.get(0), like0_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(1), like1_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(2), like2_img,
						ImageLoaderOptions.headerOptions);
			} else if (goodList.size() == 4) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodList.get(0), like0_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(1), like1_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(2), like2_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(3), like3_img,
						ImageLoaderOptions.headerOptions);
			} else if (goodList.size() >= 5) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(goodList.get(0), like0_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(1), like1_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(2), like2_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(3), like3_img,
						ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodList.get(4), like4_img,
						ImageLoaderOptions.headerOptions);
			}
		} else {
			like_pe_num_ly.setVisibility(View.GONE);
			fenge1.setVisibility(View.GONE);
		}
	}

	// 查询回复评论
	private class PostersCommentReplyTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Mode of this run: "0" is the first load or a retry with a loading view, "1" appends the
		 * next page, and "2" is a pull-down reload that replaces all rows.
		 */
		private String isload_more;

		public PostersCommentReplyTask(String isload_more) {
			this.isload_more = isload_more;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copies comlist so background appends go into a new list; arrayList may be the same
			// object as the old comlist after an earlier run.
			comlist = new ArrayList<HashMap<String, String>>(comlist);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Progress value 1 lets onProgressUpdate show or hide the loading view on the UI
			// thread before the network call.
			publishProgress(1);
			try {
				CCM_File_down_up ccm = new CCM_File_down_up();
				// Requests 20 replies per page, for the page number in params[0], along with the
				// device and login tokens.
				String jsonStrDes = ccm
						.read_Json_NoThread("https://app.example/Mobile/Index/"
								+ "getReplyByCmtIdAction?cmtId=" + comment_id
								+ "&cmtStatId=" + cmtStatId + "&deviceId="
								+ pu.getImeiNum() + "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&cmtType="
								+ "Poster" + "&pageNum="
								+ 20 + "&page=" + params[0]);
				// An empty response leaves result false, so onPostExecute shows the failure panel.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					Log.v("devtag", "海报评论回复数据：" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					jsonO.getString("msg");
					// For a reload, the list is restarted only after a response has arrived, so
					// page 1 replaces the old rows instead of being appended to them.
					if (isload_more.equals("2")) {
						comlist = new ArrayList<HashMap<String, String>>();
					}
					// Only code "1000" with a "data" object counts as success; any other code, or
					// a missing data object, leaves result false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							if (jsonoData.has("totalPage")) {
								// totalPage is optional and keeps its old value when absent, but
								// total is read with getString, which throws if it is missing and
								// fails the load through the catch.
								totalpage = jsonoData.getInt("totalPage");
							}
							total = jsonoData.getString("total");
							if (jsonoData.has("reply")) {
								String reply = jsonoData.getString("reply");
								if (!TextUtils.isEmpty(reply)) {
									JSONArray array_reply = new JSONArray(
											reply);
									if (array_reply.length() > 0) {
										// Each reply becomes one map; JSON "reply" is stored as
										// "replyString" and "userFace" as "replyFace". A missing
										// field throws and fails the whole page, not just that
										// row.
										for (int i = 0; i < array_reply
												.length(); i++) {
											HashMap<String, String> hashMap = new HashMap<String, String>();
											JSONObject jsonObject = array_reply
													.getJSONObject(i);
											String id = jsonObject
													.getString("id");
											String cmtId = jsonObject
													.getString("cmtId");
											String cmtStatId = jsonObject
													.getString("cmtStatId");
											String ctm = jsonObject
													.getString("ctm");
											String replyString = jsonObject
													.getString("reply");
											String replyName = jsonObject
													.getString("replyName");
											String replyUid = jsonObject
													.getString("replyUid");
											String replyFace = jsonObject
													.getString("userFace");
											String beReplyName = jsonObject
													.getString("beReplyName");
											String good = jsonObject
													.getString("good");
											String isGood = jsonObject
													.getString("isGood");
											hashMap.put("id", id);
											hashMap.put("cmtId", cmtId);
											hashMap.put("cmtStatId", cmtStatId);
											hashMap.put("ctm", ctm);
											hashMap.put("replyString",
													replyString);
											hashMap.put("replyName", replyName);
											hashMap.put("replyUid", replyUid);
											hashMap.put("replyFace", replyFace);
											hashMap.put("beReplyName",
													beReplyName);
											hashMap.put("good", good);
											hashMap.put("isGood", isGood);
											comlist.add(hashMap);
										}

									}
								}
							}
							result = true;

						}
					} else {
						result = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// The loading view appears only in mode "0"; in modes "1" and "2" the
				// pull-to-refresh widget shows its own progress.
				if ((!isload_more.equals("1")) && (!isload_more.equals("2"))) {
					jiazai_layout.setVisibility(View.VISIBLE);
				} else {
					jiazai_layout.setVisibility(View.GONE);
				}

			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// arrayList now refers to the same list as comlist; the next run's
					// onPreExecute copies it before adding anything.
					arrayList = comlist;
					adapter.notifyDataSetChanged();
					likeNum.setText(good);
					if (arrayList.size() > 0) {
						commentNum.setVisibility(View.VISIBLE);
						fenge2.setVisibility(View.VISIBLE);
						// The label shows the server's total, not the number of rows loaded so
						// far.
						commentNum.setText("评论  (" + total + ")");
					} else {
						commentNum.setVisibility(View.GONE);
						fenge2.setVisibility(View.GONE);
					}
					bottom_ly.setVisibility(View.VISIBLE);
					my_listview.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					if (isload_more.equals("1")) {
						mPullListView.onPullUpRefreshComplete();
					}
					if (isload_more.equals("2")) {
						// A successful pull-down returns to page 1, so the next load-more asks for
						// page 2.
						page = 1;
						mPullListView.onPullDownRefreshComplete();
					}

					// Exact comparison: totalPage 3 with page 3 turns off loading more. With
					// totalPage 0 and page 1 the check is false, so more data stays flagged until
					// the onScroll check sees that every row fits on screen.
					if (totalpage == page) {
						mPullListView.setHasMoreData(false);
					} else {
						mPullListView.setHasMoreData(true);
					}

					// The header is refilled in modes "0" and "2" only; appending a page leaves it
					// as it is.
					if (!isload_more.equals("1")) {
						posters_content_text.setText(com_content);
						user_name.setText(sendName);
						user_time.setText(DateUtil.getDistanceTime(ctm));
						imageLoader.displayImage(sendFace, user_head_img,
								ImageLoaderOptions.headerOptions);
						if (isGood.equals("1")) {

							Drawable nav_up = getResources().getDrawable(
									R.drawable.praise_later);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
									nav_up.getMinimumHeight());
							praise_num_tx.setCompoundDrawables(nav_up, null,
									null, null);

							praise_num_tx.setTextColor(getResources()
									.getColor(R.color.hong9_new));

						} else {
							Drawable nav_up = getResources().getDrawable(
									R.drawable.praise);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
									nav_up.getMinimumHeight());
							praise_num_tx.setCompoundDrawables(nav_up, null,
									null, null);
							praise_num_tx.setTextColor(getResources().getColor(
									R.color.hei_a1));
						}
						if (!TextUtils.isEmpty(good)) {
							// Counts above 10000 are shown in units of 万 using integer division,
							// e.g. 25300 shows "2万", while exactly 10000 shows "10000".
							if (Integer.parseInt(good) > 10000) {
								praise_num_tx.setText(Integer
										.parseInt(good)
										/ 10000 + "万");
							} else {
								praise_num_tx.setText(good + "");

							}
						}
						// The reply count from the Intent is replaced by the server's total, and
						// that value is returned to the caller as replyNum.
						showReplyNum = Integer.parseInt(total);
						if (showReplyNum > 10000) {
							replay_num_tx.setText(showReplyNum / 10000 + "万");

						} else {

							replay_num_tx.setText(showReplyNum + "");
						}
						showGoodHeader();
					}
				} else {
					// A failure in any mode hides the list and input bar and shows the retry
					// panel.
					bottom_ly.setVisibility(View.GONE);
					my_listview.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class SubmitPosetersCommnetReplyAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message used in the failure toast; it stays null when the response is empty.
		 */
		private String msg;
		/**
		 * Id of the created reply, read from data.comment.id; it stays null if that object is
		 * absent, even when the code is "1000".
		 */
		private String id;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Progress value 1 makes onProgressUpdate show the loading dialog, which onPostExecute
			// or onDestroy closes.
			publishProgress(1);
			try {
				CCM_File_down_up cdu = new CCM_File_down_up();
				// params[0] is the id of the reply being answered, or "" for a reply to the
				// comment itself.
				String jsonStrDes = cdu.submitPostersCommentReply(
						"http://app.example/Mobile/Index/" + "replyCommentAction?",
						pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
						pu.getOauth_token_secret(), postersId,
						"Poster", replyString, cmtStatId, comment_id,
						params[0]);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							if (jsonoData.has("comment")) {
								String comment = jsonoData
										.getString("comment");
								JSONObject jsonoComment = new JSONObject(
										comment);
								id = jsonoComment.getString("id");
							}
						}
					}
					// Success depends only on code "1000", so a success without a comment object
					// still inserts a row, with a null id.
					if (code.equals("1000")) {
						result = true;
					} else {
						result = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				likeDialog = MyPublicDialog.createLoadingDialog(Posters_Comment_Particulars_Activity.this);
				likeDialog.show();
		}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (likeDialog != null && likeDialog.isShowing())
            {
  				likeDialog.cancel();
    	    }
			if (result) {
				// Builds a row with the same keys as the fetched rows, plus replyCnt; ctm is the
				// current time in milliseconds divided by 1000, i.e. in seconds, for
				// DateUtil.getDistanceTime.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("replyString", replyString);
				map.put("replyName", pu.getUname());
				map.put("replyUid", pu.getUid() + "");
				map.put("replyCnt", "0");
				map.put("cmtStatId", cmtStatId);
				map.put("good", "0");
				map.put("isGood", "0");
				map.put("ctm", System.currentTimeMillis() / 1000 + "");
				map.put("replyFace", pu.getUface());
				map.put("beReplyName", i_replyName);
				// The new reply goes to position 0, so it appears at the top of the list right
				// after the header.
				arrayList.add(0, map);
				adapter.notifyDataSetChanged();
				comment_ed.setText("");
				comment_ed.setHint("写评论...");
				// total and showReplyNum each go up by one, e.g. "7" becomes "8"; the list is
				// never empty here, so the comment count label is shown.
				total=String.valueOf(Integer.parseInt(total)+1);
				if (arrayList.size() > 0) {
					commentNum.setVisibility(View.VISIBLE);
					fenge2.setVisibility(View.VISIBLE);
					commentNum.setText("评论  (" + total + ")");
				} else {
					commentNum.setVisibility(View.GONE);
					fenge2.setVisibility(View.GONE);
				}
				refresh = true;
				// Clears the reply target, so the next post is a reply to the comment itself
				// unless another row is tapped.
				isreply = false;
				i_replyName = "";
				showReplyNum += 1;
				if (showReplyNum > 10000) {
					replay_num_tx.setText(showReplyNum / 10000 + "万");

				} else {

					replay_num_tx.setText(showReplyNum + "");
				}
				Toast.makeText(Posters_Comment_Particulars_Activity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Posters_Comment_Particulars_Activity.this,
						"发布失败：" + msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event is handled (repeat count 0): it sets the same result as the
		// back arrow, then finishes; other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 判断返回键
			if (refresh) {
				Intent intent = new Intent();
				intent.putExtra("comment_id", comment_id);
				intent.putExtra("replyNum", showReplyNum + "");
				intent.putExtra("refreshGood", refreshGood);
				setResult(1, intent);
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onDestroy() {
		// Closes the submit dialog if it is still showing, so it does not outlive the activity.
		if (likeDialog != null && likeDialog.isShowing()) {
			likeDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Renders the rows in arrayList below the header; the position it receives indexes arrayList,
	 * and the ListView accounts for the header view.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// Row views are reused, so every field, icon and listener is set again on each call
			// rather than being left from an earlier row.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Posters_Comment_Particulars_Activity.this).inflate(
						R.layout.posters_replay_comment_item, null);
			}
			RelativeLayout posters_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.posters_zong_layout);
			ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView posters_content_text = (TextView) convertView
					.findViewById(R.id.posters_content_text);
			TextView user_time = (TextView) convertView
					.findViewById(R.id.user_time);
			TextView replay_num_tx = (TextView) convertView
					.findViewById(R.id.replay_num_tx);
			TextView praise_num_tx = (TextView) convertView
					.findViewById(R.id.praise_num_tx);
			final TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
			// Reply rows never show a reply count.
			replay_num_tx.setVisibility(View.GONE);
			final HashMap<String, String> hashMap = (HashMap<String, String>) arrayList
					.get(position);
			final String id = hashMap.get("id");
			String cmtId = hashMap.get("cmtId");
			String cmtStatId = hashMap.get("cmtStatId");
			String ctm = hashMap.get("ctm");
			String replyString = hashMap.get("replyString");
			final String replyName = hashMap.get("replyName");
			String replyUid = hashMap.get("replyUid");
			String replyFace = hashMap.get("replyFace");
			String beReplyName = hashMap.get("beReplyName");
			final String good = hashMap.get("good");
			final String isGood = hashMap.get("isGood");
			if (isGood.equals("1")) {

				Drawable nav_up = getResources().getDrawable(
						R.drawable.praise_later);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(nav_up, null, null, null);

				praise_num_tx.setTextColor(getResources().getColor(
						R.color.hong9_new));

			} else {
				Drawable nav_up = getResources().getDrawable(R.drawable.praise);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(nav_up, null, null, null);
				praise_num_tx.setTextColor(getResources().getColor(
						R.color.hei_a1));
			}
			if (!TextUtils.isEmpty(good)) {
				if (Integer.parseInt(good) > 10000) {
					praise_num_tx.setText(Integer.parseInt(good) / 10000
							+ "万");
				} else {
					praise_num_tx.setText(good + "");
				}
			}
			// A row with beReplyName is shown as "回复" + name + ":" + text, styled with style_text0
			// from index 2 to length - text length; e.g. name "A" and text "ok" give "回复A:ok"
			// (length 6), so the span runs from 2 to 4 and covers "A:".
			if (TextUtils.isEmpty(beReplyName)) {
				posters_content_text.setText(replyString);
			} else {
				String content = "回复" + beReplyName + ":" + replyString;
				String replyatx = beReplyName + ":" + replyString;
				String replycontent = replyString;
				SpannableString styledText = new SpannableString(content);
				styledText.setSpan(new TextAppearanceSpan(
						Posters_Comment_Particulars_Activity.this,
						R.style.style_text0),
						content.length() - replyatx.length(),
						content.length() - replycontent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				posters_content_text.setText(styledText,
						TextView.BufferType.SPANNABLE);
			}
			user_name.setText(replyName);
			user_time.setText(DateUtil.getDistanceTime(ctm));
			imageLoader.displayImage(replyFace, user_head_img,
					ImageLoaderOptions.headerOptions);
			praise_num_tx.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View arg0) {
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						Intent intent = new Intent(
								Posters_Comment_Particulars_Activity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// A reply can only be liked, never unliked; the request goes out at once,
						// and the row updates after the 800 ms animation.
						if (!isGood.equals("1")) {

							Animation loadAnimation = AnimationUtils
									.loadAnimation(
											Posters_Comment_Particulars_Activity.this,
											R.anim.praise_add1);
							tv_one.setVisibility(View.VISIBLE);
							tv_one.startAnimation(loadAnimation);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									tv_one.setVisibility(View.GONE);
									// hashMap is the same map object held in arrayList, so the new
									// like state and count survive later rebinding of the row.
									hashMap.put("isGood", "1");
									hashMap.put("good",
											String.valueOf(Integer
													.parseInt(good) + 1));
									adapter.notifyDataSetChanged();
								}

							}, 800);
							new PraiseAsynTask(
									Posters_Comment_Particulars_Activity.this,
									id, "reply")
									.executeOnExecutor(Constants.exec);

						}
					}
				}
			});
			posters_zong_layout.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Tapping a row makes that reply the target of the next post, shows its
					// author's name in the hint, and opens the keyboard on an empty input.
					replyId = id;
					i_replyName = replyName;
					isreply = true;
					comment_ed.setFocusable(true);
					comment_ed.setFocusableInTouchMode(true);
					comment_ed.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) comment_ed
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(comment_ed, 0);
					comment_ed.setText("");
					comment_ed.setHint("回复:" + replyName);
				}
			});
			return convertView;
		}
	}
	/**
	 * Handles the messages from the resize listener on the UI thread: BIGGER, read as the keyboard
	 * closing, drops any pending reply target and clears the input, while SMALLER changes nothing.
	 */
	class InputHandler extends Handler  
    {  
        @Override  
        public void handleMessage(Message msg)  
        {  
            super.handleMessage(msg);  
           
            switch (msg.what)  
            {  
            case MSG_RESIZE:  
                if (msg.arg1 == BIGGER)
                {
                	isreply = false;
                	comment_ed.setText("");
					comment_ed.setHint("写评论...");
                }  
                break;  
            }  
        }  
         
    }  
}
