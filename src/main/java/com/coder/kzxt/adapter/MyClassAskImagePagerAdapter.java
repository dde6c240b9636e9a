/*
 * Pages through a list of Gambit topics in one of two layouts, chosen by the themeType string
 * given to the constructor. getView inflates a layout or reuses a recycled view, binds one topic's
 * avatar, texts and click handlers, and returns it. In loop mode the count is made huge and
 * getPosition folds each page index back into the list. Tapping the item opens the topic detail
 * screen, and tapping the avatar opens the poster's member info screen.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Class_Gambit_Particulars_Activity;
import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.Gambit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyClassAskImagePagerAdapter extends RecyclingPagerAdapter{

	/**
	 * False after construction and changed only through setInfiniteLoop; getCount and getPosition
	 * both read it.
	 */
	private boolean isInfiniteLoop;
	private Context context;
	private List<Gambit> gambitsList;
	/**
	 * Captured once in the constructor. getPosition's modulo uses this value, while getCount reads
	 * the list's current size.
	 */
	private int size;
	/**
	 * Compared with equals in getView, so it must not be null. Any value other than the two
	 * handled styles makes getView return the passed-in view unbound.
	 */
	private String themeType;
	private  DisplayImageOptions optionsUserface;
	private  ImageLoader imageLoaderUserface;

	public MyClassAskImagePagerAdapter(Context context,
			List<Gambit> gambitsList,String themeType) {
		this.context = context;
		this.gambitsList = gambitsList;
		size=gambitsList.size();
		this.themeType=themeType;
		isInfiniteLoop=false;
		// One placeholder covers loading, empty URI and failure. Corners are rounded with radius
		// 100, images are cached in memory and on disk, and RGB_565 uses two bytes per pixel
		// instead of ARGB_8888's four.
		optionsUserface = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_me_myimg)
				.showImageForEmptyUri(R.drawable.default_me_myimg)
				.showImageOnFail(R.drawable.default_me_myimg)
				.displayer(new RoundedBitmapDisplayer(100))
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Universal Image Loader's shared instance; it must be initialised before displayImage is
		// called.
		imageLoaderUserface=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : gambitsList.size();
	}

	/**
	 * get real position
	 */
	private int getPosition(int position) {
		// With size 5, position 12 gives 12 % 5 = 2. In loop mode an empty list (size 0) would
		// throw ArithmeticException here.
		return isInfiniteLoop ? position % size : position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (themeType.equals("SCROLL_DETAIL_LIST_STYLE")) {
			ViewHolder holder;
			// themeType is fixed per adapter, so a recycled view always carries the holder type
			// this branch expects.
			if (view == null) {
				// Inflating with a null parent drops the root's layout params, which is what the
				// InflateParams suppression covers.
				view = LayoutInflater.from(context).inflate(
						R.layout.item_main_class_topics_2theme, null);
				holder = new ViewHolder();
				holder.item_main_class_topics_2theme_layout  = (LinearLayout) view
						.findViewById(R.id.item_main_class_topics_2theme_layout);
				holder.item_main_class_topics_2theme_user_head_img = (ImageView) view
						.findViewById(R.id.item_main_class_topics_2theme_user_head_img);
				holder.item_main_class_topics_2theme_user_name = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_user_name);
				holder.item_main_class_topics_2theme_user_time = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_user_time);
				holder.item_main_class_topics_2theme_user_sex = (ImageView) view
						.findViewById(R.id.item_main_class_topics_2theme_user_sex);
				holder.item_main_class_topics_2theme_user_classname = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_user_classname);
				holder.item_main_class_topics_2theme_gambit_content_text = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_gambit_content_text);
				holder.item_main_class_topics_2theme_look_number_text = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_look_number_text);
				holder.item_main_class_topics_2theme_reply_number_text = (TextView) view
						.findViewById(R.id.item_main_class_topics_2theme_reply_number_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Declared final so the click listeners below capture this page's topic.
			final Gambit gambit = gambitsList.get(getPosition(position));
			imageLoaderUserface.displayImage(gambit.getGuserFace(),
					holder.item_main_class_topics_2theme_user_head_img,
					optionsUserface);
			holder.item_main_class_topics_2theme_user_name.setText(gambit.getGuserName());
			holder.item_main_class_topics_2theme_user_time.setText(gambit.getGcreatedTime());
			// Any gender other than exactly "male" gets the female icon, and a null gender throws.
			if (gambit.getGuserGender().equals("male")) {
				holder.item_main_class_topics_2theme_user_sex
						.setBackgroundResource(R.drawable.user_male);
			} else {
				holder.item_main_class_topics_2theme_user_sex
						.setBackgroundResource(R.drawable.user_female);
			}
			// A fixed label prefix is placed before the class name.
			holder.item_main_class_topics_2theme_user_classname
					.setText("班级："+gambit.getGclassName());
			holder.item_main_class_topics_2theme_gambit_content_text
					.setText(gambit.getGtitle());
			holder.item_main_class_topics_2theme_look_number_text.setText(gambit.getGhitNum());
			holder.item_main_class_topics_2theme_reply_number_text.setText(gambit.getGpostNum());

			// Listeners are set again on every bind, so a recycled view opens the topic it now
			// shows rather than an earlier one.
			holder.item_main_class_topics_2theme_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, Class_Gambit_Particulars_Activity.class);
							// The detail screen receives the topic id and the "from" marker
							// "MainFragment".
							intent.putExtra("gambitId",gambit.getGid());
							intent.putExtra("from","MainFragment");
							context.startActivity(intent);
						}
					});

			holder.item_main_class_topics_2theme_user_head_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,Members_Of_ClassInfo_Activity.class);
					// The member screen receives the poster's user id under "userid".
					intent.putExtra("userid",gambit.getGuserId());
					context.startActivity(intent);
				}
			});
			
			
		}else if(themeType.equals("SCROLL_SIMPLE_LIST_STYLE")){
			ViewHolder2 holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_main_class_topics_3theme, null);
				holder = new ViewHolder2();
				holder.item_main_class_topics_3theme_layout = (RelativeLayout) view
						.findViewById(R.id.item_main_class_topics_3theme_layout);
				holder.item_main_class_topics_3theme_user_head_img_ly = (ImageView) view
						.findViewById(R.id.item_main_class_topics_3theme_user_head_img_ly);
				holder.item_main_class_topics_3theme_gambit_content_text_ly = (TextView) view
						.findViewById(R.id.item_main_class_topics_3theme_gambit_content_text_ly);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}

			final Gambit gambit = gambitsList.get(getPosition(position));
			imageLoaderUserface.displayImage(gambit.getGuserFace(),
					holder.item_main_class_topics_3theme_user_head_img_ly,
					optionsUserface);
			// The title and creation time are joined by one space. The span below starts just
			// after that space, so only the time is styled.
			String gambitContent=gambit.getGtitle() + " "+ gambit.getGcreatedTime();
			SpannableString styledText = new SpannableString(gambitContent);
			// For example, title "Hi" and time "10:00" give "Hi 10:00" (length 8), so style_text2
			// covers indices 3 to 8, which is "10:00".
			styledText.setSpan(new TextAppearanceSpan(context,R.style.style_text2),gambit.getGtitle().length()+1, gambitContent.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.item_main_class_topics_3theme_gambit_content_text_ly.setText(styledText, TextView.BufferType.SPANNABLE);
			holder.item_main_class_topics_3theme_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, Class_Gambit_Particulars_Activity.class);
					intent.putExtra("gambitId",gambit.getGid());
					intent.putExtra("from","MainFragment");
					context.startActivity(intent);
				}
			});
			
			holder.item_main_class_topics_3theme_user_head_img_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(context,Members_Of_ClassInfo_Activity.class);
					intent.putExtra("userid",gambit.getGuserId());
					context.startActivity(intent);
				}
			});
		}
		
		// For an unrecognised themeType this is the view that was passed in, which may be null.
		return view;
	}
	
	/**
	 * Caches the detailed layout's child views so a recycled view skips repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		LinearLayout item_main_class_topics_2theme_layout;
		ImageView item_main_class_topics_2theme_user_head_img;
		TextView item_main_class_topics_2theme_user_name;
		TextView item_main_class_topics_2theme_user_time;
		ImageView item_main_class_topics_2theme_user_sex;
		TextView item_main_class_topics_2theme_user_classname;
		
		TextView item_main_class_topics_2theme_gambit_content_text;
		TextView item_main_class_topics_2theme_look_number_text;
		TextView item_main_class_topics_2theme_reply_number_text;
	}
	
	/**
	 * The simple layout's cached views: the row, the avatar and one styled text.
	 */
	class ViewHolder2 {
		RelativeLayout item_main_class_topics_3theme_layout;
		ImageView item_main_class_topics_3theme_user_head_img_ly;
		TextView item_main_class_topics_3theme_gambit_content_text_ly;
	
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public MyClassAskImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
