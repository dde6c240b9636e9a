/*
 * Shows the detail page for one poster, with its header and a paged list of comments, and lets the
 * user like, comment, share, report or delete the poster. PostersParticlarsTask fetches the poster
 * fields into activity fields and, only on success, starts PostersCommentTask for page 1; that
 * second task binds the header from those fields and fills the comment list. Both tasks take a
 * mode string: "0" for the first load or a retry, "1" for loading the next page and "2" for a
 * pull-down refresh. Likes and new comments update local state at once and set refresh. On back, a
 * caller that passed a bean gets result code 5 with the updated bean; a successful delete returns
 * result code 4.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.asyntask.utils.PraiseAsynTask;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersComment;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.pullrefresh.stag.STGVImageView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.ReportAsynTask;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ResizeLayout;
import com.coder.kzxt.views.ResizeLayout.OnResizeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Posters_Particulars_Activity extends Activity {

	private TextView leftText, title;
	private ImageView rightImage;
	private PullToRefreshListView mPullListView;
	private ListView my_listview;
	private MyAdapter adapter;
	/**
	 * Server id of the poster, taken from the passed bean if there is one, otherwise from the
	 * "postersId" extra; every request built here sends it.
	 */
	private String postersId;
	/**
	 * Backing list for MyAdapter; after the first successful comment load it is the same object as
	 * comlist, so inserting into one changes the other.
	 */
	private ArrayList<PostersComment> arrayList;
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button;
	private ImageView posters_like, posters_share, like0_img, like1_img,
			like2_img, like3_img, like4_img;
	private EditText comment_ed;
	private TextView post_button;
	private View headerView, fenge1, fenge2;
	private STGVImageView posters_img;
	private RelativeLayout bottom_ly, like_pe_num_ly;
	private TextView posters_tx, user_tx, user_time, likeNumText,
			browse_num_tx, posters_text_tx, commentNum;
	private ImageView user_img;
	private LinearLayout imgs_ly;
	private RelativeLayout show_img_tip_ly;
	private CustomDialog customDialog;
	private ImageLoader imageLoader;
	/**
	 * Accumulates comment pages as they arrive; a refresh (mode "2") replaces it with an empty
	 * list before the new page 1 is appended.
	 */
	private ArrayList<PostersComment> comlist;
	/**
	 * page is the last comment page requested: it rises before a load-more request, drops back if
	 * that request fails and is reset to 1 after a refresh. totalpage comes from the server.
	 * position is the caller's index, returned unchanged on back.
	 */
	private int page = 1, totalpage, position, scrollY;
	/**
	 * These hold server fields as strings: likePoster is "0" or "1" for whether the current user
	 * likes the poster, and comment is the comment count shown in the header.
	 */
	private String likePoster, ctm, comment, userFace, userName, bgColor,
			bgColorId, type, shareUrl;
	private PostersBean bean;
	private String picHeight, picWidth, like, desc, picture, pv, canDelete;
	private Dialog likeDialog;
	private PublicUtils pu;
	private InputHandler mHandler;
	/**
	 * Set when the user likes, unlikes or posts a comment; onKeyDown returns the updated bean to
	 * the caller only when this is true.
	 */
	private boolean refresh;
	/**
	 * Each entry holds the keys userFace, userName and userId for one user who liked the poster;
	 * the header shows avatars for up to five of them.
	 */
	private ArrayList<HashMap<String, String>> likePerHeadList;
	/**
	 * MSG_RESIZE is the message type sent to InputHandler; BIGGER or SMALLER goes in arg1, and the
	 * handler tests arg1 against 1, the value of BIGGER.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	/**
	 * Gets the poster id, wires all views and listeners, adds the header view and starts the first
	 * detail load in mode "0".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posters_particulars);
		mHandler = new InputHandler();
		imageLoader = ImageLoader.getInstance();
		pu = new PublicUtils(this);
		arrayList = new ArrayList<PostersComment>();
		comlist = new ArrayList<PostersComment>();
		likePerHeadList = new ArrayList<HashMap<String, String>>();
		bean = (PostersBean) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			// position is read only when a bean was passed, because it is used only to return that
			// bean to the caller.
			position = getIntent().getIntExtra("position", 0);
			postersId = bean.getId();
		} else {
			postersId = getIntent().getStringExtra("postersId");
		}
		leftText = (TextView) findViewById(R.id.leftText);
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		rightImage = (ImageView) findViewById(R.id.rightImage);
		rightImage.setBackgroundResource(R.drawable.pics_menu);
		// The menu icon stays hidden until a comment load succeeds, which comes after a successful
		// detail load, so the popup never opens before canDelete is set.
		rightImage.setVisibility(View.GONE);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		posters_like = (ImageView) findViewById(R.id.posters_like);
		posters_share = (ImageView) findViewById(R.id.posters_share);
		comment_ed = (EditText) findViewById(R.id.comment_ed);
		post_button = (TextView) findViewById(R.id.post_button);
		imgs_ly = (LinearLayout) findViewById(R.id.imgs_ly);
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.my_layout);
		// A height decrease is reported as SMALLER and anything else as BIGGER; the handler swaps
		// the post button and imgs_ly based on that.
		layout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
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
			public void onClick(View v) {
				finish();
			}
		});

		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PopupWindows constructor shows the popup itself, so the animation style is
				// set on a window that is already showing.
				new PopupWindows(Posters_Particulars_Activity.this, rightImage)
						.setAnimationStyle(R.style.AnimationPopup);
			}
		});

		mPullListView = (PullToRefreshListView) findViewById(R.id.mpull_listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		my_listview = mPullListView.getRefreshableView();
		my_listview.setDivider(null);
		my_listview.setCacheColorHint(this.getResources().getColor(
				R.color.transparent));
		my_listview.setSelector(R.color.transparent);

		// While the details have not loaded, likePoster is null and the click does nothing.
		// Otherwise the state sent to the server is the one before the toggle. For example, with
		// likePoster "0" the task gets "0", likePoster becomes "1", the count text goes up by one
		// and the current user joins the avatar list.
		posters_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(Posters_Particulars_Activity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (!TextUtils.isEmpty(likePoster)) {
						if (likePoster.equals("0")) {
							// The UI does not wait for this request; LikePostersAsyncTask only
							// logs success, and a failure leaves the local state as toggled.
							new LikePostersAsyncTask().executeOnExecutor(
									Constants.exec, likePoster);
							likePoster = "1";
							posters_like
									.setBackgroundResource(R.drawable.posters_like_down);
							Animation animation = AnimationUtils.loadAnimation(
									Posters_Particulars_Activity.this,
									R.anim.img_scale_in);
							posters_like.startAnimation(animation);
							likeNumText.setText(String.valueOf(Integer
									.parseInt(likeNumText.getText().toString())
									+ 1));
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("userFace", pu.getUface());
							hashMap.put("userName", pu.getUname());
							hashMap.put("userId", pu.getUid() + "");
							likePerHeadList.add(hashMap);
						} else {
							new LikePostersAsyncTask().executeOnExecutor(
									Constants.exec, likePoster);
							likePoster = "0";
							posters_like
									.setBackgroundResource(R.drawable.posters_like);
							Animation animation = AnimationUtils.loadAnimation(
									Posters_Particulars_Activity.this,
									R.anim.img_scale_in);
							posters_like.startAnimation(animation);
							likeNumText.setText(String.valueOf(Integer
									.parseInt(likeNumText.getText().toString())
									- 1));
							// Removes the current user's entry by comparing userId with the
							// logged-in uid as strings.
							for (int i = 0; i < likePerHeadList.size(); i++) {
								String userId = likePerHeadList.get(i).get(
										"userId");
								if (String.valueOf(pu.getUid()).equals(userId)) {
									likePerHeadList.remove(i);
								}
							}
						}
						// Marks the page changed so the back key reports the new like state, then
						// redraws the avatar row from the updated list.
						refresh = true;
						showLikePerHeader();
					}
				}
			}
		});

		posters_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PublicUtils.shareSDK(Posters_Particulars_Activity.this,
						shareUrl,
						"我正在使用"
								+ getResources().getString(R.string.app_name)
								+ "浏览同学们的海报信息。");
			}
		});

		// The header is built from its own layout and added to the list before setAdapter, an
		// order that older platform versions require for header views.
		headerView = getLayoutInflater().inflate(R.layout.posters_header, null);
		posters_img = (STGVImageView) headerView
				.findViewById(R.id.posters_img);
		show_img_tip_ly = (RelativeLayout) headerView
				.findViewById(R.id.show_img_tip_ly);
		likeNumText = (TextView) headerView.findViewById(R.id.likeNum);
		posters_tx = (TextView) headerView.findViewById(R.id.posters_tx);
		posters_text_tx = (TextView) headerView
				.findViewById(R.id.posters_text_tx);
		user_tx = (TextView) headerView.findViewById(R.id.user_tx);
		user_time = (TextView) headerView.findViewById(R.id.user_time);
		// bottom_ly lives in the activity layout, not the header; it is shown only after comments
		// load successfully and hidden when a load fails.
		bottom_ly = (RelativeLayout) findViewById(R.id.bottom_ly);
		browse_num_tx = (TextView) headerView.findViewById(R.id.browse_num_tx);
		user_img = (ImageView) headerView.findViewById(R.id.user_img);
		commentNum = (TextView) headerView.findViewById(R.id.commentNum);
		like_pe_num_ly = (RelativeLayout) headerView
				.findViewById(R.id.like_pe_num_ly);
		fenge1 = headerView.findViewById(R.id.fenge1);
		like0_img = (ImageView) headerView.findViewById(R.id.like0_img);
		like1_img = (ImageView) headerView.findViewById(R.id.like1_img);
		like2_img = (ImageView) headerView.findViewById(R.id.like2_img);
		like3_img = (ImageView) headerView.findViewById(R.id.like3_img);
		like4_img = (ImageView) headerView.findViewById(R.id.like4_img);
		fenge2 = headerView.findViewById(R.id.fenge2);
		my_listview.addHeaderView(headerView);
		adapter = new MyAdapter();
		my_listview.setAdapter(adapter);
		// The list stays hidden until the first successful comment load; the loading layout or the
		// failure layout fills the screen until then.
		my_listview.setVisibility(View.GONE);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Where Constants.API_LEVEL_11 holds, tasks run on the shared
						// Constants.exec executor; otherwise they use the default execute.
						if (Constants.API_LEVEL_11) {
							// A pull-down refresh reloads the poster in mode "2", which resets the
							// liker list and then chains a comment reload of page 1 in the same
							// mode.
							new PostersParticlarsTask("2").executeOnExecutor(
									Constants.exec);
						} else {
							new PostersParticlarsTask("2").execute();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number goes up before the request; PostersCommentTask subtracts
						// one again if the request fails in mode "1".
						page = page + 1;
						if (Constants.API_LEVEL_11) {
							new PostersCommentTask("1").executeOnExecutor(
									Constants.exec, String.valueOf(page));
						} else {
							new PostersCommentTask("1").execute(String
									.valueOf(page));
						}
					}
				});

		mPullListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					if (my_listview.getLastVisiblePosition() > my_listview
							.getCount() - 6) {
					}
					if (my_listview.getFirstVisiblePosition() > 2) {

					}
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-down refresh is allowed only when the list is scrolled to its very top, as
				// measured by getScrollY.
				scrollY = getScrollY();
				if (scrollY == 0) {
					mPullListView.setPullRefreshEnabled(true);
				} else {
					mPullListView.setPullRefreshEnabled(false);
				}
				// When every item fits on screen there is nothing further to load, so load-more is
				// turned off.
				if (totalItemCount <= visibleItemCount) {
					mPullListView.setHasMoreData(false);
				}
			}
		});

		posters_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Posters_Particulars_Activity.this,
						Show_Image_Activity.class);
				// picture is the URL read by the detail task; it stays null until that task has
				// parsed it.
				intent.putExtra("imgurl", picture);
				startActivity(intent);
			}
		});

		// The liker row opens the full list of users who liked this poster, passing its id and the
		// type "like".
		like_pe_num_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Posters_Particulars_Activity.this,
						Posters_All_like_User_Activity.class);
				intent.putExtra("postersId", postersId);
				intent.putExtra("type", "like");
				startActivity(intent);
			}
		});

		// A retry hides the failure layout and repeats the first load in mode "0", which shows the
		// loading layout again.
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new PostersParticlarsTask("0").executeOnExecutor(
							Constants.exec);
				} else {
					new PostersParticlarsTask("0").execute();
				}
			}
		});

		// The initial load runs in mode "0", so PostersParticlarsTask's progress step shows the
		// loading layout.
		if (Constants.API_LEVEL_11) {
			new PostersParticlarsTask("0").executeOnExecutor(Constants.exec);
		} else {
			new PostersParticlarsTask("0").execute();
		}

		// The checks run in order: login, network, emoji in the trimmed text, then empty text;
		// only when all pass is the comment sent.
		post_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(Posters_Particulars_Activity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					boolean isNetworkAvailable = NetworkUtil
							.isNetworkAvailable(Posters_Particulars_Activity.this);
					if (isNetworkAvailable) {
						if (TextUitl.containsEmoji(comment_ed.getText()
								.toString().trim())) {
							Toast.makeText(Posters_Particulars_Activity.this,
									"不支持输入Emoji表情符号", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (TextUtils.isEmpty(comment_ed.getText()
									.toString().trim())) {
								Toast.makeText(getApplicationContext(),
										"还没有输入评论", Toast.LENGTH_SHORT).show();
							} else {
								new SubmitPosetersCommnetAsyncTask()
										.executeOnExecutor(Constants.exec);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络未连接",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/** 获取当前ListView的ScrollY值 */
	public int getScrollY() {
		// Estimates the vertical scroll offset by treating each row as having the first visible
		// child's height. For example, first visible position 2, child top -30 and height 100 give
		// 30 + 200 = 230. With no child laid out yet it returns 0.
		View c = my_listview.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = my_listview.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * Shows the first n avatars in list order, where n is the list size capped at five, and hides
	 * the remaining image views. An empty list hides the whole liker row and its divider.
	 */
	private void showLikePerHeader() {
		if (likePerHeadList.size() > 0) {
			like_pe_num_ly.setVisibility(View.VISIBLE);
			fenge1.setVisibility(View.VISIBLE);
			if (likePerHeadList.size() == 1) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.GONE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(likePerHeadList.get(0).get("userFace"),
						like0_img, ImageLoaderOptions.headerOptions);
			} else if (likePerHeadList.size() == 2) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(likePerHeadList.get(0).get("userFace"),
						like0_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(1).get("userFace"),
						like1_img, ImageLoaderOptions.headerOptions);
			} else if (likePerHeadList.size() == 3) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(likePerHeadList.get(0).get("userFace"),
						like0_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(1).get("userFace"),
						like1_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(2).get("userFace"),
						like2_img, ImageLoaderOptions.headerOptions);
			} else if (likePerHeadList.size() == 4) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(likePerHeadList.get(0).get("userFace"),
						like0_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(1).get("userFace"),
						like1_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(2).get("userFace"),
						like2_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(3).get("userFace"),
						like3_img, ImageLoaderOptions.headerOptions);
			} else if (likePerHeadList.size() >= 5) {
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(likePerHeadList.get(0).get("userFace"),
						like0_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(1).get("userFace"),
						like1_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(2).get("userFace"),
						like2_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(3).get("userFace"),
						like3_img, ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(likePerHeadList.get(4).get("userFace"),
						like4_img, ImageLoaderOptions.headerOptions);
			}
		} else {
			like_pe_num_ly.setVisibility(View.GONE);
			fenge1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode; result 1 carries comment_id, replyNum and
		// refreshGood back from the comment detail page.
		switch (resultCode) {
		case 1:
			String comment_id = data.getStringExtra("comment_id");
			String replyNum = data.getStringExtra("replyNum");
			boolean refreshGood = data.getBooleanExtra("refreshGood", false);
			for (int i = 0; i < arrayList.size(); i++) {
				PostersComment postersComment = arrayList.get(i);
				String id = postersComment.getId();
				// Updates the matching comment's reply count. If refreshGood is set it also marks
				// the comment as liked, adds one to its like count and adds the current user's
				// avatar to its list.
				if (id.equals(comment_id)) {
					postersComment.setReplyCnt(replyNum);
					if (refreshGood) {
						postersComment.setIsGood("1");
						postersComment.setGood((Integer.parseInt(postersComment
								.getGood()) + 1) + "");
						ArrayList<String> list = postersComment.getList();
						list.add(pu.getUface());
						postersComment.setList(list);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The updated bean goes back only when this page changed something and was opened with
			// a bean. The like count is read from the header text rather than the like field, so
			// local toggles are included.
			if (refresh && bean != null) {
				Intent intent = new Intent();
				bean.setLike(likeNumText.getText().toString());
				bean.setLikePoster(likePoster);
				bean.setComment(comment);
				intent.putExtra("bean", bean);
				intent.putExtra("position", position);
				// Result code 5 carries the bean and its original position; a successful delete
				// uses result code 4.
				setResult(5, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are shown by tasks or popups that may outlive the page, so they are
		// cancelled here before the window goes away.
		if (likeDialog != null && likeDialog.isShowing()) {
			likeDialog.cancel();
		}
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Fetches the poster's detail fields into activity fields on a background thread and, on
	 * success, starts PostersCommentTask with the same mode. isload_more is "0", "1" or "2" as set
	 * by the caller.
	 */
	private class PostersParticlarsTask extends AsyncTask<String, Integer, Boolean> {
		private String isload_more;

		public PostersParticlarsTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			// Publishes 1 so onProgressUpdate can show or hide the loading layout on the UI thread
			// before the request starts.
			publishProgress(1);
			try {
				String jsonShareProjectList = new CCM_File_down_up()
						.read_Json_NoThread("https://posters.example/Mobile/Index/getPosterAction?id="
								+ postersId + "&deviceId="
								+ pu.getImeiNum() + "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				String jsonStr1 = null;
				if (!TextUtils.isEmpty(jsonShareProjectList)) {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON;
					// an empty body skips parsing and counts as failure.
					jsonStr1 = Decrypt_Utils.decode("YOUR_KEY",
							jsonShareProjectList);
					JSONObject jsonO = new JSONObject(jsonStr1);
					String code = jsonO.getString("code");
					jsonO.getString("msg");
					// In refresh mode the liker list is replaced before the code is checked, so a
					// parsed response with another code still leaves it empty.
					if (isload_more.equals("2")) {
						likePerHeadList = new ArrayList<HashMap<String, String>>();
					}
					// Only code "1000" with a data object counts as success; any missing key makes
					// getString throw, which the catch turns into failure.
					if (code != null && code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							// These fields are written on the worker thread and read later by
							// PostersCommentTask.onPostExecute, which runs only after this task
							// has reported success.
							ctm = jsonoData.getString("ctm");
							desc = jsonoData.getString("desc");
							like = jsonoData.getString("like");
							comment = jsonoData.getString("comment");
							pv = jsonoData.getString("pv");
							picture = jsonoData.getString("picture");
							bgColor = jsonoData.getString("bgColor");
							bgColorId = jsonoData.getString("bgColorId");
							type = jsonoData.getString("type");
							picHeight = jsonoData.getString("picHeight");
							picWidth = jsonoData.getString("picWidth");
							likePoster = jsonoData.getString("likePoster");
							canDelete = jsonoData.getString("canDelete");
							userFace = jsonoData.getString("userFace");
							userName = jsonoData.getString("userName");
							shareUrl = jsonoData.getString("shareUrl");
							// likePosterUsers is optional; each element adds one map to
							// likePerHeadList. In refresh mode that list starts empty; in other
							// modes the new entries are added to what is already there.
							if (jsonoData.has("likePosterUsers")) {
								String likePosterUsers = jsonoData
										.getString("likePosterUsers");
								JSONArray jsonArray = new JSONArray(
										likePosterUsers);
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(i);
										String userFace = jsonObject2
												.getString("userFace");
										String userName = jsonObject2
												.getString("userName");
										String userId = jsonObject2
												.getString("id");
										hashMap.put("userFace", userFace);
										hashMap.put("userName", userName);
										hashMap.put("userId", userId);
										likePerHeadList.add(hashMap);
									}
								}
							}
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// Modes "1" and "2" keep the full-screen loading layout hidden; mode "0" shows it
				// until the comment task hides it.
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing.
			if (isFinishing()) {
				// 如果Activity在销毁
				return;
			}
			if (result) {
				if (Constants.API_LEVEL_11) {
					// Comments always restart from page 1 here, whatever the mode, so after a
					// refresh the list is rebuilt from the first page.
					new PostersCommentTask(isload_more).executeOnExecutor(
							Constants.exec, "1");
				} else {
					new PostersCommentTask(isload_more).execute("1");
				}
				load_fail_layout.setVisibility(View.GONE);
			} else {
				// On any failure of the detail load, the list and bottom bar are hidden and the
				// failure layout with its retry button is shown.
				jiazai_layout.setVisibility(View.GONE);
				my_listview.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				bottom_ly.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads one page of comments for the poster and, on the UI thread, appends it to comlist,
	 * updates paging and, unless loading more, binds the header from the detail fields. pageList
	 * belongs to this task alone, so a failed page adds nothing.
	 */
	private class PostersCommentTask extends AsyncTask<String, Integer, Boolean> {
		private String isload_more;
		private ArrayList<PostersComment> pageList = new ArrayList<PostersComment>();

		public PostersCommentTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			try {
				// params[0] is the page number; the page size is fixed at 20 in the query.
				String jsonShareProjectList = new CCM_File_down_up()
						.read_Json_NoThread("http://posters.example/Mobile/Index/getCommentAction?cmtIdStr="
								+ postersId + "&deviceId=" + pu.getImeiNum()
								+ "&mid=" + pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&cmtType=Poster&pageNum=20&page="
								+ params[0]);
				String jsonStr1 = null;
				if (!TextUtils.isEmpty(jsonShareProjectList)) {
					jsonStr1 = Decrypt_Utils.decode("YOUR_KEY",
							jsonShareProjectList);
					JSONObject jsonO = new JSONObject(jsonStr1);
					String code = jsonO.getString("code");
					jsonO.getString("msg");
					// Refresh mode empties comlist here, before the code is checked; the new page
					// is appended in onPostExecute.
					if (isload_more.equals("2")) {
						comlist = new ArrayList<PostersComment>();
					}
					if (code != null && code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							// totalPage is optional; when absent, totalpage keeps its previous
							// value.
							if (jsonoData.has("totalPage")) {
								totalpage = jsonoData.getInt("totalPage");
							}
							if (jsonoData.has("comment")) {
								// This local comment string is the JSON array of comments; it
								// hides the activity's comment count field only inside this block.
								String comment = jsonoData.getString("comment");
								if (!TextUtils.isEmpty(comment)) {
									JSONArray array_comment = new JSONArray(
											comment);
									if (array_comment.length() > 0) {
										for (int i = 0; i < array_comment
												.length(); i++) {
											PostersComment postersComment = new PostersComment();
											ArrayList<String> arrayList = new ArrayList<String>();
											JSONObject jsonObject = array_comment
													.getJSONObject(i);
											String id = jsonObject
													.getString("id");
											String com_content = jsonObject
													.getString("comment");
											String sendName = jsonObject
													.getString("sendName");
											String sendFace = jsonObject
													.getString("userFace");
											String sendUid = jsonObject
													.getString("sendUid");
											String replyCnt = jsonObject
													.getString("replyCnt");
											String good = jsonObject
													.getString("good");
											String isGood = jsonObject
													.getString("isGood");
											String cmtStatId = jsonObject
													.getString("cmtStatId");
											String ctm = jsonObject
													.getString("ctm");
											// goodList is an array of objects; only their userFace
											// values are kept, as the comment's list of liker
											// avatars.
											String goodList = jsonObject
													.getString("goodList");
											JSONArray jsonArray = new JSONArray(
													goodList);
											if (jsonArray.length() > 0) {
												for (int j = 0; j < jsonArray
														.length(); j++) {
													JSONObject jsonObject2 = jsonArray
															.getJSONObject(j);
													String goodFace = jsonObject2
															.getString("userFace");
													arrayList.add(goodFace);
												}
											}
											postersComment.setId(id);
											postersComment
													.setCom_content(com_content);
											postersComment.setSendName(sendName);
											postersComment.setSendFace(sendFace);
											postersComment.setSendUid(sendUid);
											postersComment
													.setReplyCnt(replyCnt);
											postersComment.setGood(good);
											postersComment.setIsGood(isGood);
											postersComment
													.setCmtStatId(cmtStatId);
											postersComment.setCtm(ctm);
											postersComment.setList(arrayList);
											pageList.add(postersComment);
										}
									}
								}
							}
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				// 如果Activity在销毁
				return;
			}
			// The loading layout is hidden whether this page succeeded or failed.
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				comlist.addAll(pageList);
				// From here on the adapter and comlist share one list object, so later appends and
				// inserts reach both.
				arrayList = comlist;
				adapter.notifyDataSetChanged();
				rightImage.setVisibility(View.VISIBLE);
				if (arrayList.size() > 0) {
					commentNum.setVisibility(View.VISIBLE);
					fenge2.setVisibility(View.VISIBLE);
					// The count in the header comes from the detail task's comment field, not from
					// the number of loaded rows.
					commentNum.setText("评论  (" + comment + ")");
				} else {
					commentNum.setVisibility(View.GONE);
					fenge2.setVisibility(View.GONE);
				}
				my_listview.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
				if (isload_more.equals("1")) {
					mPullListView.onPullUpRefreshComplete();
				}
				if (isload_more.equals("2")) {
					// A refresh has just reloaded page 1, so the page counter goes back to 1 for
					// the next load-more.
					page = 1;
					mPullListView.onPullDownRefreshComplete();
				}
				// No more pages once the current page equals the server's total; for example,
				// totalPage 3 after loading page 3 turns load-more off. A page past the total does
				// not match and leaves it on.
				if (totalpage == page) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				// Header fields are bound for the first load and for refreshes, but not for
				// load-more, which adds rows only.
				if (!isload_more.equals("1")) {
					if (type.equals("image")) {
						posters_img.setVisibility(View.VISIBLE);
						posters_text_tx.setVisibility(View.GONE);
						if (TextUtils.isEmpty(desc.trim())) {
							posters_tx.setVisibility(View.GONE);
						} else {
							posters_tx.setVisibility(View.VISIBLE);
							posters_tx.setText(desc.trim());
						}
						// 限定图片的大小
						if (!TextUtils.isEmpty(picHeight)
								&& !TextUtils.isEmpty(picWidth)) {
							// a is height over width in floating point. A ratio above 2 (for
							// example 1200 over 400 gives 3.0) sets mWidth 1 and mHeight 2 with
							// centre crop and shows the tip layout. Below 0.3 it sets mWidth 2 and
							// mHeight 1 with centre crop. Otherwise it uses the real sizes with
							// FIT_XY.
							if (!picHeight.equals("0") && !picWidth.equals("0")) {
								double a = (double) Integer.valueOf(picHeight)
										/ Integer.valueOf(picWidth);
								if (a > 2) {
									posters_img.mWidth = 1;
									posters_img.mHeight = 2;
									posters_img.setScaleType(ScaleType.CENTER_CROP);
									show_img_tip_ly.setVisibility(View.VISIBLE);
								} else if (a < 0.3) {
									posters_img.mWidth = 2;
									posters_img.mHeight = 1;
									posters_img.setScaleType(ScaleType.CENTER_CROP);
								} else {
									posters_img.mWidth = Integer
											.valueOf(picWidth);
									posters_img.mHeight = Integer
											.valueOf(picHeight);
									posters_img.setScaleType(ScaleType.FIT_XY);
								}
							} else {
								// A zero or missing size falls back to mWidth and mHeight of 1 and
								// leaves the scale type as it was.
								posters_img.mHeight = 1;
								posters_img.mWidth = 1;
							}
						} else {
							posters_img.mHeight = 1;
							posters_img.mWidth = 1;
						}
						imageLoader.displayImage(picture, posters_img, ImageLoaderOptions.posterTemplate1);
					} else {
						// A non-image poster shows its description as text on a background parsed
						// from bgColor, with dark text when bgColorId is "1" and white text
						// otherwise.
						posters_text_tx.setVisibility(View.VISIBLE);
						posters_img.setVisibility(View.GONE);
						posters_tx.setVisibility(View.GONE);
						posters_text_tx.setText(desc.trim());
						if (bgColorId.equals("1")) {
							posters_text_tx.setTextColor(getResources().getColor(R.color.hei_49));
						} else {
							posters_text_tx.setTextColor(getResources().getColor(R.color.white));
						}
						posters_text_tx.setBackgroundColor(Color.parseColor(bgColor));
					}
					imageLoader.displayImage(userFace, user_img, ImageLoaderOptions.headerOptions);
					user_tx.setText(userName);
					user_time.setText(DateUtil.getDistanceTime(ctm));
					likeNumText.setText(like);
					browse_num_tx.setText(pv);
					// The like icon follows the server's likePoster value; any value other than
					// "0" shows the liked state.
					if (likePoster.equals("0")) {
						posters_like.setBackgroundResource(R.drawable.posters_like);
					} else {
						posters_like.setBackgroundResource(R.drawable.posters_like_down);
					}
					showLikePerHeader();
				}
				bottom_ly.setVisibility(View.VISIBLE);
			} else if (isload_more.equals("1")) {
				// A failed load-more undoes the page increment made before the request, so the
				// next attempt asks for the same page.
				page = page - 1;
				mPullListView.onPullUpRefreshComplete();
			} else if (isload_more.equals("2")) {
				mPullListView.onPullDownRefreshComplete();
			} else {
				// Only a failed first load or retry replaces the page with the failure layout;
				// failed refreshes and load-more just end the pull animation.
				my_listview.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				bottom_ly.setVisibility(View.GONE);
			}
		}
	}

	/** "点赞"异步操作 */
	private class LikePostersAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Sends the like or unlike for this poster; params[0] is likePoster as it was before the
		 * click toggled it. Success means code "1000" and is only logged; the UI was already
		 * updated by the click.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			publishProgress(1);
			try {
				String jsonShareProjectList = new CCM_File_down_up()
						.likePosters("http://posters.example/Mobile/Index/LikePosterAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(),
								pu.getOauth_token_secret(), postersId,
								params[0]);
				String jsonStr1 = null;
				if (!TextUtils.isEmpty(jsonShareProjectList)) {
					jsonStr1 = Decrypt_Utils.decode("YOUR_KEY",
							jsonShareProjectList);
					JSONObject jsonO = new JSONObject(jsonStr1);
					String code = jsonO.getString("code");
					if (code != null && code.equals("1000")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.v("PostersDetail", "喜欢操作成功");
			}
		}
	}

	/**
	 * Binds comments from arrayList, the activity's current comment list. The header view is added
	 * to the ListView itself and is not counted here.
	 */
	class MyAdapter extends BaseAdapter {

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

		/**
		 * Rows are reused when convertView is given, but their views are looked up again on each
		 * call. Every listener captures this row's comment and its values at bind time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Posters_Particulars_Activity.this).inflate(
						R.layout.posters_replay_item, null);
			}
			RelativeLayout posters_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.posters_zong_layout);
			final ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView posters_content_text = (TextView) convertView
					.findViewById(R.id.posters_content_text);
			TextView user_time = (TextView) convertView
					.findViewById(R.id.user_time);
			TextView praise_num_tx = (TextView) convertView
					.findViewById(R.id.praise_num_tx);
			TextView replay_num_tx = (TextView) convertView
					.findViewById(R.id.replay_num_tx);

			final TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
			final PostersComment postersComment = arrayList.get(position);
			final String id = postersComment.getId();
			final String com_content = postersComment.getCom_content();
			final String sendName = postersComment.getSendName();
			final String replyCnt = postersComment.getReplyCnt();
			final String good = postersComment.getGood();
			final String isGood = postersComment.getIsGood();
			final ArrayList<String> list = postersComment.getList();
			final String sendFace = postersComment.getSendFace();
			final String ctm = postersComment.getCtm();
			final String cmtStatId = postersComment.getCmtStatId();

			// A comment already liked by the current user shows the liked icon in the red colour;
			// any other isGood value shows the plain icon in grey.
			if (isGood.equals("1")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.praise_later);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(drawable, null, null, null);
				praise_num_tx.setTextColor(getResources().getColor(
						R.color.hong9_new));
			} else {
				Drawable drawableai = getResources().getDrawable(
						R.drawable.praise);
				drawableai.setBounds(0, 0, drawableai.getMinimumWidth(),
						drawableai.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(drawableai, null, null, null);
				praise_num_tx.setTextColor(getResources().getColor(
						R.color.hei_a1));
			}
			// Counts above 10000 are shown in units of ten thousand with integer division, so
			// 25000 becomes "2万"; exactly 10000 is shown as is. An empty count leaves the recycled
			// view's previous text.
			if (!TextUtils.isEmpty(good)) {
				if (Integer.parseInt(good) > 10000) {
					praise_num_tx.setText(Integer.parseInt(good) / 10000
							+ "万");
				} else {
					praise_num_tx.setText(good);
				}
			}
			if (!TextUtils.isEmpty(replyCnt)) {
				if (Integer.parseInt(replyCnt) > 10000) {
					replay_num_tx.setText(Integer.parseInt(replyCnt) / 10000
							+ "万");
				} else {
					replay_num_tx.setText(replyCnt);
				}
			}

			posters_content_text.setText(com_content);
			user_name.setText(sendName);
			user_time.setText(DateUtil.getDistanceTime(ctm));
			imageLoader.displayImage(sendFace, user_head_img,
					ImageLoaderOptions.headerOptions);

			praise_num_tx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						Intent intent = new Intent(
								Posters_Particulars_Activity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// Only a comment the user has not liked reacts; the request goes out at
						// once, while the local model changes after the 800 ms "+1" animation
						// ends.
						if (!isGood.equals("1")) {
							Animation animation = AnimationUtils.loadAnimation(
									Posters_Particulars_Activity.this,
									R.anim.praise_add1);
							tv_one.setVisibility(View.VISIBLE);
							tv_one.startAnimation(animation);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									tv_one.setVisibility(View.GONE);
									postersComment.setIsGood("1");
									// The new count is one more than the value captured at bind
									// time; the current user's avatar is added to the row's liker
									// list before the adapter redraws.
									postersComment.setGood((Integer
											.parseInt(good) + 1) + "");
									list.add(pu.getUface());
									postersComment.setList(list);
									adapter.notifyDataSetChanged();
								}
							}, 800);
							new PraiseAsynTask(Posters_Particulars_Activity.this,
									id, "comment").executeOnExecutor(
									Constants.exec);
						}
					}
				}
			});

			// Opens the comment detail with request code 1; onActivityResult then matches result
			// code 1 back to this comment by id.
			posters_zong_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Posters_Particulars_Activity.this,
							Posters_Comment_Particulars_Activity.class);
					intent.putExtra("comment_id", id);
					intent.putExtra("com_content", com_content);
					intent.putExtra("sendName", sendName);
					intent.putExtra("replyCnt", replyCnt);
					intent.putExtra("good", good);
					intent.putExtra("isGood", isGood);
					intent.putExtra("goodList", list);
					intent.putExtra("ctm", ctm);
					intent.putExtra("cmtStatId", cmtStatId);
					intent.putExtra("sendFace", sendFace);
					intent.putExtra("postersId", postersId);
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}

	}

	/**
	 * Deletes the poster on the server while showing a loading dialog; msg holds the server
	 * message shown if the delete fails.
	 */
	private class DelPostersAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			publishProgress(1);
			try {
				String jsonResultBykechengIdDes = new CCM_File_down_up()
						.delPosters("http://posters.example/Mobile/Index/deletePosterAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(),
								pu.getOauth_token_secret(), postersId);
				if (!TextUtils.isEmpty(jsonResultBykechengIdDes)) {
					String jsonResultBykechengId = Decrypt_Utils.decode(
							"YOUR_KEY", jsonResultBykechengIdDes);
					JSONObject jsonOChapter = new JSONObject(
							jsonResultBykechengId);
					String code = jsonOChapter.getString("code");
					msg = jsonOChapter.getString("msg");
					if (code != null && code.equals("1000")) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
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
			switch (values[0]) {
			case 1:
				// The loading dialog is stored in likeDialog, the same field
				// SubmitPosetersCommnetAsyncTask uses, and onDestroy cancels it.
				likeDialog = MyPublicDialog
						.createLoadingDialog(Posters_Particulars_Activity.this);
				likeDialog.show();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (likeDialog != null && likeDialog.isShowing()) {
				likeDialog.cancel();
			}
			if (result) {
				// Result code 4 tells the caller the poster was deleted; the toast is shown with
				// the activity as context just after finish is requested.
				setResult(4);
				finish();
				Toast.makeText(Posters_Particulars_Activity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Posters_Particulars_Activity.this, "删除失败：" + msg,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/** 评论异步操作 */
	private class SubmitPosetersCommnetAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Posts the text of comment_ed as a comment of type "Poster" and, on success, inserts a
		 * local copy at the top of the list. id and cmtStatId come from the response and are given
		 * to that local copy.
		 */
		private String msg, id, cmtStatId;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			publishProgress(1);
			try {
				String jsonShareProjectList = new CCM_File_down_up()
						.submitPostersComment("http://posters.example/Mobile/Index/addCommentAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(),
								pu.getOauth_token_secret(), postersId, "Poster",
								comment_ed.getText().toString().trim());
				String jsonStr1 = null;
				if (!TextUtils.isEmpty(jsonShareProjectList)) {
					jsonStr1 = Decrypt_Utils.decode("YOUR_KEY",
							jsonShareProjectList);
					JSONObject jsonO = new JSONObject(jsonStr1);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code != null && code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							// When the response has no comment object, the call still succeeds,
							// and id and cmtStatId stay null in the local entry.
							if (jsonoData.has("comment")) {
								String comment = jsonoData.getString("comment");
								JSONObject comObject = new JSONObject(comment);
								id = comObject.getString("id");
								cmtStatId = comObject.getString("cmtStatId");
							}
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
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
			switch (values[0]) {
			case 1:
				likeDialog = MyPublicDialog.createLoadingDialog(Posters_Particulars_Activity.this);
				likeDialog.show();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (likeDialog != null && likeDialog.isShowing()) {
				likeDialog.cancel();
			}
			if (result) {
				PostersComment postersComment = new PostersComment();
				postersComment.setId(id);
				// The local entry re-reads and trims the input box, so it matches the text that
				// was sent if the box is not edited in between.
				postersComment.setCom_content(comment_ed.getText().toString()
						.trim());
				postersComment.setSendName(pu.getUname());
				postersComment.setSendUid(pu.getUid() + "");
				postersComment.setReplyCnt("0");
				postersComment.setGood("0");
				postersComment.setIsGood("0");
				ArrayList<String> list = new ArrayList<String>();
				postersComment.setList(list);
				postersComment.setCmtStatId(cmtStatId);
				// The creation time is the current time in whole seconds, as a string, ready for
				// DateUtil.getDistanceTime.
				postersComment.setCtm((System.currentTimeMillis() / 1000) + "");
				postersComment.setSendFace(pu.getUface());
				// Index 0 puts the new comment first; because arrayList is comlist after a load,
				// the insert also lands in the accumulated list.
				arrayList.add(0, postersComment);
				adapter.notifyDataSetChanged();
				comment_ed.setText("");
				comment_ed.setHint("写评论...");
				// The header count rises by one; after the insert the list is non-empty, so the
				// count row and divider are shown.
				comment = String.valueOf(Integer.parseInt(comment) + 1);
				if (arrayList.size() > 0) {
					commentNum.setVisibility(View.VISIBLE);
					fenge2.setVisibility(View.VISIBLE);
					commentNum.setText("评论  (" + comment + ")");
				} else {
					commentNum.setVisibility(View.GONE);
					fenge2.setVisibility(View.GONE);
				}
				// Marks the page changed so the caller gets the new comment count on back.
				refresh = true;
				Toast.makeText(Posters_Particulars_Activity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Posters_Particulars_Activity.this, "发布失败：" + msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Popup menu under the menu icon with a delete row and a report row; it shows itself as soon
	 * as it is built.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			super(mContext);
			View view = View.inflate(mContext,
					R.layout.posters_item_popupwindow, null);
			setContentView(view);
			// The width is 320 pixels; the popup sits 20 pixels below its anchor. A non-null
			// background drawable, focus and outside-touch are set together.
			setWidth(320);
			setHeight(LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			showAsDropDown(parent, 0, 20);
			RelativeLayout bt1 = (RelativeLayout) view
					.findViewById(R.id.item_popupwindows_dele_ly);
			RelativeLayout bt3 = (RelativeLayout) view
					.findViewById(R.id.item_popupwindows_report_ly);
			View fenge_2 = view.findViewById(R.id.fenge_2);
			// The delete row is hidden when nobody is logged in, and for a logged-in user it
			// appears only when canDelete is "1". The divider after it hides only in that second
			// case.
			if (TextUtils.isEmpty(pu.getIsLogin())) {
				bt1.setVisibility(View.GONE);
				fenge_2.setVisibility(View.VISIBLE);
			} else {
				if (canDelete.equals("1")) {
					bt1.setVisibility(View.VISIBLE);
					fenge_2.setVisibility(View.VISIBLE);
				} else {
					bt1.setVisibility(View.GONE);
					fenge_2.setVisibility(View.GONE);
				}
			}
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					customDialog = new CustomDialog(
							Posters_Particulars_Activity.this);
					TextView message = (TextView) customDialog
							.findViewById(R.id.message);
					message.setText("是否确认删除");
					TextView leftBtn = (TextView) customDialog
							.findViewById(R.id.leftBtn);
					TextView rightBtn = (TextView) customDialog
							.findViewById(R.id.rightBtn);
					TextView canceBtn = (TextView) customDialog
							.findViewById(R.id.canceBtn);
					canceBtn.setVisibility(View.VISIBLE);
					rightBtn.setText("删除");
					customDialog.show();
					// Confirming deletion checks the network first; the dialog stays open while
					// the delete task runs and is cancelled in onDestroy if still showing.
					rightBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isNetworkAvailable = NetworkUtil
									.isNetworkAvailable(Posters_Particulars_Activity.this);
							if (isNetworkAvailable) {
								new DelPostersAsyncTask().executeOnExecutor(
										Constants.exec);
							} else {
								Toast.makeText(getApplicationContext(),
										"网络未连接", Toast.LENGTH_SHORT).show();
							}
						}
					});
					leftBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					canceBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
				}
			});
			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reporting needs a login; either way the popup is dismissed after the click.
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						Intent intent = new Intent(
								Posters_Particulars_Activity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						new ReportAsynTask(Posters_Particulars_Activity.this,
								"poster", postersId).executeOnExecutor(
								Constants.exec);
					}
					dismiss();
				}
			});
		}
	}

	/**
	 * Created in onCreate, so its messages run on the main thread, where view visibility may be
	 * changed. arg1 of 1 hides the post button and shows imgs_ly; any other value does the
	 * opposite.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESIZE: // 输入框变化时
				if (msg.arg1 == 1) { // 变大
					post_button.setVisibility(View.GONE);
					imgs_ly.setVisibility(View.VISIBLE);
				} else { // 变小
					post_button.setVisibility(View.VISIBLE);
					imgs_ly.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
}
