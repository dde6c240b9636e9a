/*
 * Shows a paged list of class topics loaded from a server. Each row shows the author, text and
 * counts, plus either a voice clip or up to nine images. GambitListTask downloads and decodes one
 * page in the background and fills fresh Gambit and MyClass lists. Its onPostExecute then swaps
 * arrayList into arrayList_all, which is the only list GambitAdapter reads. All rows share one
 * MediaPlayer, and each topic's playing flag ("0" idle, "1" playing) decides which row shows the
 * voice animation. The flag is reset on every topic before one starts, and a result code 1 from
 * the publish screen reloads page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.Gambit;
import com.coder.kzxt.entity.MyClass;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.kzxt.views.CustomListView.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Class_Gambit_Activity extends Activity {

	private ImageView leftImage;
	private TextView title;
	private TextView rightText;

	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private CustomListView my_listview;

	/**
	 * One player serves every row. playMusic reuses it through reset, and onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private ImageLoader imageLoader;
	/**
	 * Holds the drawable that the latest playMusic callbacks started or stopped, so completion and
	 * error can stop the same animation.
	 */
	private AnimationDrawable animationDrawable;

	private DisplayImageOptions options;

	private GambitAdapter adapter;

	private PublicUtils pu;
	/**
	 * The list the adapter shows. onPostExecute replaces it with arrayList, so it must only be
	 * changed on the UI thread.
	 */
	private ArrayList<Gambit> arrayList_all;
	/**
	 * Built by GambitListTask in the background and published to arrayList_all once the task
	 * finishes.
	 */
	private ArrayList<Gambit> arrayList;
	/**
	 * Classes with status "1" from the latest response. The publish button does nothing while this
	 * is empty.
	 */
	private ArrayList<MyClass> myclassList;

	private String classId;
	private String from;
	private String myClass;

	/**
	 * Set from the response's totalPages. It keeps its old value when a response lacks that key,
	 * and onLoadMore compares it against page.
	 */
	private int totalPages;
	/**
	 * The last page requested. onLoadMore raises it before the request returns, and a successful
	 * non-load-more task resets it to 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_gambit);

		// The PublicUtils instance supplies the user id, tokens and device id for every request,
		// and clears stored user info on the login error codes.
		pu = new PublicUtils(this);
		UILApplication.getInstance().addActivity(this);
		// Avatar options: rounded corners with radius 100 and one placeholder for loading, empty
		// and failed URLs. Topic images use the adapter's own unrounded options.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(100))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.imageLoader = ImageLoader.getInstance();

		this.arrayList_all = new ArrayList<Gambit>();
		this.arrayList = new ArrayList<Gambit>();
		this.myclassList = new ArrayList<MyClass>();

		// These extras are read once. classId is sent with every request, from goes to the detail
		// screen and decides what an avatar tap does, and myClass decides whether classId is
		// passed to the publish screen.
		classId = getIntent().getStringExtra("classId");
		from = getIntent().getStringExtra("from");
		myClass = getIntent().getStringExtra("myClass");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("班级话题");

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发表");

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		my_listview = (CustomListView) findViewById(R.id.my_listview);

		adapter = new GambitAdapter();
		my_listview.setAdapter(adapter);
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing needs at least one class, so before the first successful response, or
				// when no class has status "1", the tap is ignored.
				if (myclassList.size() != 0) {
					Intent intent = new Intent(Class_Gambit_Activity.this,
							PublishGambitActivity.class);

					intent.putExtra("classList", myclassList);
					intent.putExtra("myClass", myClass);
					// classId is sent only when the myClass extra equals "myClass". Otherwise the
					// publish screen gets only the class list.
					if (myClass != null && myClass.equals("myClass")) {

						intent.putExtra("classId", classId);
					}
					// Request code 1 is the code onActivityResult checks before reloading.
					startActivityForResult(intent, 1);

				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both error panels are hidden before retrying, so a failed retry can show them
				// again in onPostExecute.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Constants.API_LEVEL_11 chooses between the shared Constants.exec executor and
				// the default execute. Mode "0" shows jiazai_layout while loading.
				if (Constants.API_LEVEL_11) {
					new GambitListTask("0").executeOnExecutor(
							Constants.exec,
							new String[] { classId, String.valueOf(1) });
				} else {
					new GambitListTask("0").execute(new String[] { classId,
							String.valueOf(1) });
				}
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The API level flag picks the general settings screen or the wireless settings
				// screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		my_listview.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Playback is stopped before a pull refresh because the rows are about to be
				// rebuilt from a new list. Mode "2" keeps jiazai_layout hidden, since the list
				// shows its own refresh header.
				stopMusic();

				if (Constants.API_LEVEL_11) {
					new GambitListTask("2").executeOnExecutor(
							Constants.exec,
							new String[] { classId, String.valueOf(1) });
				} else {
					new GambitListTask("2").execute(new String[] { classId,
							String.valueOf(1) });
				}
			}
		});

		// Initial load of page 1 in mode "0".
		if (Constants.API_LEVEL_11) {
			new GambitListTask("0").executeOnExecutor(Constants.exec,
					new String[] { classId, String.valueOf(1) });
		} else {
			new GambitListTask("0").execute(new String[] { classId,
					String.valueOf(1) });
		}
	}

	/**
	 * Stops only an active player and leaves the topics' playing flags untouched, so each caller
	 * resets the flags itself.
	 */
	private void stopMusic() {

		if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();

	}

	/**
	 * Starts streaming the clip at name into the shared player. The callbacks update the tapped
	 * row's icon and spinner and the gambit's playing flag.
	 */
	private void playMusic(final Gambit gambit, final ImageView video_img,
			final String name, final ProgressBar progresssbar) {

		try {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			// reset returns the player to its idle state whatever it was doing, which
			// setDataSource requires before a new clip can load.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepareAsync();
			// The listeners are registered again on every call and replace the earlier ones, so
			// the callbacks always refer to the latest tapped row's views and gambit.
			mMediaPlayer
					.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {

						}
					});

			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Once preparation finishes, the spinner is hidden, audio starts, and
					// play_voice is set and started. The cast requires that drawable to be an
					// AnimationDrawable.
					progresssbar.setVisibility(View.GONE);
					mMediaPlayer.start();
					video_img.setImageResource(R.drawable.play_voice);
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();

					animationDrawable.start();
				}
			});

			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					// When the clip ends, the flag goes back to "0" and the adapter is refreshed,
					// so getView redraws the row as idle.
					stopMusic();
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.stop();
					video_img.setImageResource(R.drawable.play_voice_false);
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();
				}
			});

			mMediaPlayer.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On error the spinner and flag are reset and the idle icon is restored before
					// a toast is shown.
					progresssbar.setVisibility(View.GONE);
					gambit.setGaudioPlaying("0");
					adapter.notifyDataSetChanged();

					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.stop();
					video_img.setImageResource(R.drawable.play_voice_false);
					Toast.makeText(Class_Gambit_Activity.this, "播放音频失败，网络不好或音频已经不存在。", 1).show();

					// Returning false tells MediaPlayer the error was not handled, so it also
					// calls the OnCompletionListener above.
					return false;
				}
			});

		} catch (Exception e) {
			// Exceptions from reset, setDataSource or prepareAsync are only logged.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a topic was published: reload the list from the first page
		if (requestCode == 1 && resultCode == 1) {
			// Mode "3" shows jiazai_layout like a first load and resets page to 1 on success.
			if (Constants.API_LEVEL_11) {
				new GambitListTask("3").executeOnExecutor(
						Constants.exec,
						new String[] { classId, String.valueOf(1) });
			} else {
				new GambitListTask("3").execute(new String[] { classId,
						String.valueOf(1) });
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds arrayList_all to the class_gambit_item rows. Every getView call looks up its views
	 * again and rebinds every listener, so a recycled row never keeps the previous topic's
	 * handlers.
	 */
	class GambitAdapter extends BaseAdapter {

		/**
		 * Image options for topic pictures: default_question_clalss for every placeholder case,
		 * with no rounding, unlike the avatar options.
		 */
		DisplayImageOptions optionsAdapter = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_question_clalss)
				.showImageForEmptyUri(R.drawable.default_question_clalss)
				.showImageOnFail(R.drawable.default_question_clalss)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoaderAdapter = ImageLoader.getInstance();

		@Override
		public int getCount() {
			// Reads arrayList_all on each call, so the count follows whichever list onPostExecute
			// last assigned.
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
			// A recycled convertView keeps the previous row's visibility, so every branch below
			// sets each media view's visibility explicitly.
			if (convertView == null) {
				convertView = LayoutInflater.from(Class_Gambit_Activity.this)
						.inflate(R.layout.class_gambit_item, null);
			}

			RelativeLayout question_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.question_zong_layout);
			ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);

			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			ImageView iuser_name_sex = (ImageView) convertView
					.findViewById(R.id.iuser_name_sex);
			TextView user_time = (TextView) convertView
					.findViewById(R.id.user_time);
			TextView gambit_content_text = (TextView) convertView
					.findViewById(R.id.gambit_content_text);
			TextView user_classname = (TextView) convertView
					.findViewById(R.id.user_classname);

			RelativeLayout voice_ly = (RelativeLayout) convertView
					.findViewById(R.id.voice_ly);
			RelativeLayout voice_bj_layout = (RelativeLayout) convertView
					.findViewById(R.id.voice_bj_layout);
			final ImageView voice_question_img = (ImageView) convertView
					.findViewById(R.id.voice_question_img);
			TextView voice_time_text = (TextView) convertView
					.findViewById(R.id.voice_time_text);
			final ProgressBar voice_progress_header = (ProgressBar) convertView
					.findViewById(R.id.voice_progress_header);

			LinearLayout pic_ly = (LinearLayout) convertView
					.findViewById(R.id.pic_ly);
			LinearLayout pic_ly2 = (LinearLayout) convertView
					.findViewById(R.id.pic_ly2);
			LinearLayout pic_ly3 = (LinearLayout) convertView
					.findViewById(R.id.pic_ly3);
			ImageView img1_max = (ImageView) convertView
					.findViewById(R.id.img1_max);
			ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
			ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
			ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
			ImageView img4 = (ImageView) convertView.findViewById(R.id.img4);
			ImageView img5 = (ImageView) convertView.findViewById(R.id.img5);
			ImageView img6 = (ImageView) convertView.findViewById(R.id.img6);
			ImageView img7 = (ImageView) convertView.findViewById(R.id.img7);
			ImageView img8 = (ImageView) convertView.findViewById(R.id.img8);
			ImageView img9 = (ImageView) convertView.findViewById(R.id.img9);

			TextView look_number_text = (TextView) convertView
					.findViewById(R.id.look_number_text);
			TextView reply_number_text = (TextView) convertView
					.findViewById(R.id.reply_number_text);

			// Declared final so the click listeners created below can capture this row's topic.
			final Gambit gambit = arrayList_all.get(position);
			imageLoader.displayImage(gambit.getGuserFace(), user_head_img,
					options);
			user_name.setText(gambit.getGuserName());
			// Any gender other than "male" shows the female icon.
			if (gambit.getGuserGender().equals("male")) {
				iuser_name_sex.setBackgroundResource(R.drawable.user_male);
			} else {
				iuser_name_sex.setBackgroundResource(R.drawable.user_female);
			}
			user_time.setText(gambit.getGcreatedTime());
			gambit_content_text.setText(gambit.getGtitle());
			user_classname.setText("班级：" + gambit.getGclassName());
			look_number_text.setText(gambit.getGhitNum());
			reply_number_text.setText(gambit.getGpostNum());

			// A voice clip takes precedence: when audioUrl is non-empty, all image rows are hidden
			// even if images exist.
			if (!TextUtils.isEmpty(gambit.getGaudioUrl())) {
				voice_ly.setVisibility(View.VISIBLE);
				pic_ly.setVisibility(View.GONE);
				pic_ly2.setVisibility(View.GONE);
				pic_ly3.setVisibility(View.GONE);

				// the voice bubble grows with the audio duration
				ViewGroup.LayoutParams layoutParams = voice_bj_layout
						.getLayoutParams();
				// The duration string is parsed on each test and bucketed into widths. For
				// example, "25" fails ≤10, passes >10 and ≤30, and gets woying_120_dip. Above 60
				// no branch matches, so the width stays whatever the layout params already held.
				if (Integer.parseInt(gambit.getGaudioDuration()) <= 10) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_80_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gambit.getGaudioDuration()) > 10
						&& Integer.parseInt(gambit.getGaudioDuration()) <= 30) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_120_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gambit.getGaudioDuration()) > 30
						&& Integer.parseInt(gambit.getGaudioDuration()) <= 50) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_140_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				} else if (Integer.parseInt(gambit.getGaudioDuration()) > 50
						&& Integer.parseInt(gambit.getGaudioDuration()) <= 60) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_150_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_30_dip);
				}
				voice_bj_layout.setLayoutParams(layoutParams);
				// A double quote is appended after the number, so "25" is shown as 25".
				voice_time_text.setText(gambit.getGaudioDuration() + "\"");
				// "0" shows the idle icon with the spinner hidden. Any other value starts the
				// animation and shows the spinner. Both branches cast the current drawable to
				// AnimationDrawable before replacing it.
				if (gambit.getGaudioPlaying().equals("0")) {
					AnimationDrawable animationDrawable = (AnimationDrawable) voice_question_img
							.getDrawable();
					animationDrawable.stop();
					voice_question_img
							.setImageResource(R.drawable.play_voice_false);
					voice_progress_header.setVisibility(View.GONE);
				} else {
					AnimationDrawable animationDrawable = (AnimationDrawable) voice_question_img
							.getDrawable();
					animationDrawable.start();
					voice_question_img.setImageResource(R.drawable.play_voice);
					voice_progress_header.setVisibility(View.VISIBLE);
				}

				voice_bj_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The spinner appears right away, and onPrepared or onError hides it.
						voice_progress_header.setVisibility(View.VISIBLE);
						Log.v("debug_tag", "播放音频地址：" + gambit.getGaudioUrl());
						// Every topic is cleared before this one is set to "1", so at most one row
						// shows as playing after the refresh below.
						for (int i = 0; i < arrayList_all.size(); i++) {
							arrayList_all.get(i).setGaudioPlaying("0");
						}
						gambit.setGaudioPlaying("1");
						playMusic(gambit, voice_question_img,
								gambit.getGaudioUrl(), voice_progress_header);
						GambitAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				// The image grid is picked by count. One image uses img1_max alone. Two or three
				// use the first row, four to six add pic_ly2, and seven or more add pic_ly3. For
				// example, five images show img1 to img5 with img6 hidden.
				if (gambit.getGimgList().size() != 0) {
					voice_ly.setVisibility(View.GONE);
					// In this branch pic_ly2 and pic_ly3 are hidden, so img4 to img9 need no
					// visibility changes.
					if (gambit.getGimgList().size() <= 3) {
						pic_ly.setVisibility(View.VISIBLE);
						pic_ly2.setVisibility(View.GONE);
						pic_ly3.setVisibility(View.GONE);
						if (gambit.getGimgList().size() == 1) {
							img1_max.setVisibility(View.VISIBLE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(0), img1_max, optionsAdapter);
							img1.setVisibility(View.GONE);
							img2.setVisibility(View.GONE);
							img3.setVisibility(View.GONE);
						} else if (gambit.getGimgList().size() == 2) {
							img1.setVisibility(View.VISIBLE);
							img2.setVisibility(View.VISIBLE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(0), img1, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(1), img2, optionsAdapter);
							img3.setVisibility(View.GONE);
							img1_max.setVisibility(View.GONE);
						} else if (gambit.getGimgList().size() == 3) {
							img1.setVisibility(View.VISIBLE);
							img2.setVisibility(View.VISIBLE);
							img3.setVisibility(View.VISIBLE);
							img1_max.setVisibility(View.GONE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(0), img1, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(1), img2, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(2), img3, optionsAdapter);
						}
					} else if (gambit.getGimgList().size() > 3
							&& gambit.getGimgList().size() <= 6) {
						pic_ly.setVisibility(View.VISIBLE);
						pic_ly2.setVisibility(View.VISIBLE);
						pic_ly3.setVisibility(View.GONE);
						img1.setVisibility(View.VISIBLE);
						img2.setVisibility(View.VISIBLE);
						img3.setVisibility(View.VISIBLE);
						img1_max.setVisibility(View.GONE);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(0), img1, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(1), img2, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(2), img3, optionsAdapter);
						if (gambit.getGimgList().size() == 4) {
							img4.setVisibility(View.VISIBLE);
							img5.setVisibility(View.GONE);
							img6.setVisibility(View.GONE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(3), img4, optionsAdapter);
						} else if (gambit.getGimgList().size() == 5) {
							img4.setVisibility(View.VISIBLE);
							img5.setVisibility(View.VISIBLE);
							img6.setVisibility(View.GONE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(3), img4, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(4), img5, optionsAdapter);
						} else if (gambit.getGimgList().size() == 6) {
							img4.setVisibility(View.VISIBLE);
							img5.setVisibility(View.VISIBLE);
							img6.setVisibility(View.VISIBLE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(3), img4, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(4), img5, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(5), img6, optionsAdapter);
						}
					} else {
						pic_ly.setVisibility(View.VISIBLE);
						pic_ly2.setVisibility(View.VISIBLE);
						pic_ly3.setVisibility(View.VISIBLE);
						img1.setVisibility(View.VISIBLE);
						img2.setVisibility(View.VISIBLE);
						img3.setVisibility(View.VISIBLE);
						img4.setVisibility(View.VISIBLE);
						img5.setVisibility(View.VISIBLE);
						img6.setVisibility(View.VISIBLE);
						img1_max.setVisibility(View.GONE);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(0), img1, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(1), img2, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(2), img3, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(3), img4, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(4), img5, optionsAdapter);
						imageLoaderAdapter.displayImage(gambit.getGimgList()
								.get(5), img6, optionsAdapter);
						if (gambit.getGimgList().size() == 7) {
							img7.setVisibility(View.VISIBLE);
							img8.setVisibility(View.GONE);
							img9.setVisibility(View.GONE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(6), img7, optionsAdapter);
						} else if (gambit.getGimgList().size() == 8) {
							img7.setVisibility(View.VISIBLE);
							img8.setVisibility(View.VISIBLE);
							img9.setVisibility(View.GONE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(6), img7, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(7), img8, optionsAdapter);
						} else if (gambit.getGimgList().size() == 9) {
							img7.setVisibility(View.VISIBLE);
							img8.setVisibility(View.VISIBLE);
							img9.setVisibility(View.VISIBLE);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(6), img7, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(7), img8, optionsAdapter);
							imageLoaderAdapter.displayImage(gambit.getGimgList()
									.get(8), img9, optionsAdapter);
						}
					}
					// Listeners are set on all nine slots whatever the count. Hidden slots cannot
					// be tapped. Each one passes the full URL list and its own index, so the
					// viewer opens at the tapped image.
					img1_max.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putExtra("imgurl", gambit.getGimgList());
							intent.putExtra("index", 0);
							startActivity(intent);
						}
					});
					img1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 0);
							startActivity(intent);
						}
					});
					img2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 1);
							startActivity(intent);
						}
					});

					img3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 2);
							startActivity(intent);
						}
					});

					img4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 3);
							startActivity(intent);
						}
					});
					img5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 4);
							startActivity(intent);
						}
					});
					img6.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 5);
							startActivity(intent);
						}
					});

					img7.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 6);
							startActivity(intent);
						}
					});
					img8.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 7);
							startActivity(intent);
						}
					});
					img9.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Class_Gambit_Activity.this,
									ViewPagePicsNetAct.class);
							intent.putStringArrayListExtra("imgurl",
									gambit.getGimgList());
							intent.putExtra("index", 8);
							startActivity(intent);
						}
					});
				} else {
					// No audio and no images, so every media row is hidden and only the text and
					// counts remain.
					voice_ly.setVisibility(View.GONE);
					pic_ly.setVisibility(View.GONE);
					pic_ly2.setVisibility(View.GONE);
					pic_ly3.setVisibility(View.GONE);
				}
			}
			// Tapping the row body stops playback and clears every playing flag before opening the
			// topic detail with gambitId and from.
			question_zong_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					stopMusic();
					for (int i = 0; i < arrayList_all.size(); i++) {
						arrayList_all.get(i).setGaudioPlaying("0");
					}
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(Class_Gambit_Activity.this,
							Class_Gambit_Particulars_Activity.class);
					intent.putExtra("gambitId", gambit.getGid());
					intent.putExtra("from", from);
					startActivity(intent);
				}
			});
			user_head_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Avatar taps open the member screen only when from equals "MainFragment".
					// Otherwise the tap does nothing.
					if (from.equals("MainFragment")) {
						stopMusic();
						for (int i = 0; i < arrayList_all.size(); i++) {
							arrayList_all.get(i).setGaudioPlaying("0");
						}
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(Class_Gambit_Activity.this,
								Members_Of_ClassInfo_Activity.class);
						intent.putExtra("userid", gambit.getGuserId());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Loads one page of topics. params[0] is the class id and params[1] the page number as a
	 * string. Results go into arrayList and myclassList, and onPostExecute publishes them.
	 */
	private class GambitListTask extends AsyncTask<String, Integer, Boolean> {
		// "0" first load, "1" load more, "2" pull to refresh, "3" reload after publishing
		private String isload_more;

		public GambitListTask(String isload_more) {
			super();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs before the request so onProgressUpdate can show or hide jiazai_layout on the UI
			// thread.
			publishProgress(1);

			try {
				String jsonStrDes;
				// The query carries the user id, class id, oauth tokens, page size 10, the page
				// from params[1] and the device id.
				jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/getClassThreadAction?mid="
								+ pu.getUid()
								+ "&classId="
								+ params[0]
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&preNum=10&p="
								+ params[1]
								+ "&deviceId="
								+ pu.getImeiNum());
				// An empty response skips parsing and leaves flag false, so onPostExecute shows
				// the failure panels.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
							jsonStrDes);
					Log.v("debug_tag", "话题列表:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Load-more copies the current arrayList, so the new page is appended to a
					// list the adapter is not reading. This matters because arrayList_all and
					// arrayList are the same object after the last onPostExecute. The other modes
					// start from empty lists.
					if (isload_more.equals("1")) {
						arrayList = new ArrayList<Gambit>(arrayList);
					} else {
						arrayList = new ArrayList<Gambit>();
						myclassList = new ArrayList<MyClass>();
					}
					if (jsonO.has("totalPages")) {
						totalPages = jsonO.getInt("totalPages");
					}
					JSONArray array;
					int i;
					// myClass holds a JSON array in string form. Only entries with status "1" are
					// added, and the local myClass and classId shadow the fields of the same
					// names.
					if (jsonO.has("myClass")) {
						String myClass = jsonO.getString("myClass");

						array = new JSONArray(myClass);
						for (i = 0; i < array.length(); i++) {
							MyClass myClassInfo = new MyClass();
							JSONObject jsonObject = array.getJSONObject(i);
							String classId = jsonObject.getString("classId");
							String className = jsonObject
									.getString("className");
							String status = jsonObject.getString("status");
							if (status.equals("1")) {

								myClassInfo.setClassId(classId);
								myClassInfo.setClassName(className);
								myclassList.add(myClassInfo);
							}

						}
					}
					// Only code "1000" with a data key fills topics. For "2004" and "2001",
					// progress 2 or 3 clears user info. Any parsed response still sets flag true,
					// so with "2001" in mode "0" the list is empty and no_info_layout is shown.
					if (code.equals("1000") && jsonO.has("data")) {

						String jsonDec = jsonO.getString("data");

						array = new JSONArray(jsonDec);
						for (i = 0; i < array.length(); i++) {
							Gambit gambit = new Gambit();
							ArrayList<String> list = new ArrayList<String>();
							JSONObject jsonObject = array.getJSONObject(i);
							String id = jsonObject.getString("id");
							String title = jsonObject.getString("title");
							String hitNum = jsonObject.getString("hitNum");
							String postNum = jsonObject.getString("postNum");
							String createdTime = jsonObject
									.getString("createdTime");
							String userId = jsonObject.getString("userId");
							String userName = jsonObject.getString("userName");
							String userFace = jsonObject.getString("userFace");
							String userGender = jsonObject
									.getString("userGender");
							String audioId = jsonObject.getString("audioId");
							String audioUrl = jsonObject.getString("audioUrl");
							String audioDuration = jsonObject
									.getString("audioDuration");
							String className = jsonObject
									.getString("className");

							gambit.setGid(id);
							gambit.setGtitle(title);
							gambit.setGhitNum(hitNum);
							gambit.setGpostNum(postNum);
							gambit.setGcreatedTime(createdTime);
							gambit.setGuserId(userId);
							gambit.setGuserName(userName);
							gambit.setGuserFace(userFace);
							gambit.setGuserGender(userGender);
							gambit.setGaudioId(audioId);
							gambit.setGaudioUrl(audioUrl);
							gambit.setGaudioDuration(audioDuration);
							gambit.setGclassName(className);
							gambit.setGaudioPlaying("0");
							// each entry is an HTML <img> fragment; keep only its src
							if (jsonObject.has("img")) {
								String img = jsonObject.getString("img");
								if (!TextUtils.isEmpty(img)) {
									JSONArray imgArray = new JSONArray(img);
									for (int j = 0; j < imgArray.length(); j++) {
										// Each entry is parsed as HTML. Elements.attr returns src
										// from the first matching element that has it, or an empty
										// string if none does.
										Document document = Jsoup
												.parse((String) imgArray.get(j));
										Elements imgElements = document
												.getElementsByTag("img");
										String imageUrl = imgElements
												.attr("src");
										list.add(imageUrl);
									}
								}
							}
							// A topic without an img key gets an empty list, which getView treats
							// as having no images.
							gambit.setGimgList(list);

							arrayList.add(gambit);
						}

					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}

					flag = true;
				}
			} catch (Exception e) {
				// A parse failure returns false, but arrayList may already hold some topics, and
				// onPostExecute still publishes it.
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress 1 shows jiazai_layout only for modes "0" and "3". Load-more and pull
			// refresh rely on the list's own indicators.
			if (values[0] == 1) {

				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}

			} else if (values[0] == 2) {
				// Progress 2 and 3 clear the stored user info and show a login toast.
				pu.clearUserInfo();
				Toast.makeText(Class_Gambit_Activity.this,
						"检测您的账号已经在其他设备登录，请重新登录。", 1).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(Class_Gambit_Activity.this, "请登录您的账号。", 1)
						.show();
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the activity is finishing, all UI updates are skipped.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				my_listview.onRefreshComplete();
				// arrayList is published whatever the result, so the list reflects whatever the
				// task built.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
				if (result == true) {
					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					} else {
						// Modes "0", "2" and "3" always request page 1, so page resets to match.
						page = 1;
						my_listview.onRefreshComplete();

						adapter.notifyDataSetChanged();
					}
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					
					// An empty list shows no_info_layout and turns off load-more. Otherwise the
					// list is shown and load-more is enabled.
					if (arrayList_all.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.GONE);
						my_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);

						// The load-more listener is registered again after each successful load.
						// It reads page and totalPages when it fires, not when it is registered.
						my_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {

										// Example: with totalPages 3 and page 1, a request for
										// page 2 goes out and page becomes 2 at once. When page
										// reaches 3, the next call reports the list as full.
										if (totalPages > page) {
											int movepage = page + 1;
											page = movepage;
											// A mode "1" task adds to myclassList without
											// replacing it, so clearing it here keeps the classes
											// from being listed twice.
											myclassList.clear();
											if (Constants.API_LEVEL_11) {
												new GambitListTask("1").executeOnExecutor(
														Constants.exec,
														new String[] { classId,
																String.valueOf(movepage) });
											} else {
												new GambitListTask("1").execute(new String[] { classId,
														String.valueOf(movepage) });
											}

										} else {
											my_listview.onLoadMoreComplete_full();
										}
									}
								});
					}

				} else {
					// On failure the list is hidden and the network settings and retry panels are
					// shown, so the retry button can reload page 1 in mode "0".
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					my_listview.setCanLoadMore(false);
				}

			}

		}

	}

	@Override
	public void onDestroy() {
		// Releases the shared player. After this it must not be used, and the adapter and task
		// never touch it once the activity is gone.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The StatService calls are paired in onPause and onResume so page statistics follow the
		// activity's visible time.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

}
