/*
 * Binds a list of PostersBean into feed cards. Each card shows the poster's face, name, relative
 * time and view, comment and like counts, plus either a coloured text block or a picture sized
 * from its stored width and height. getView reuses row views through ViewHolder tags, and picture
 * placeholders cycle through eight preset image options by position. Tapping the like area sends a
 * logged-out user to LoginActivity; otherwise it starts LikePostersAsyncTask, flips the bean's
 * like flag and count at once, and redraws. Tapping the card opens Posters_Particulars_Activity
 * for result code 4 with the bean and its position, and setIteam lets the caller put the returned
 * bean back at that position.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.Posters_Particulars_Activity;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.pullrefresh.stag.StgImageView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostersWaterPullAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * May be null; when it is set, the detail screen is started from it so the result reaches the
	 * fragment rather than the activity.
	 */
	private BaseFragment mContextFragment;
	private List<PostersBean> list;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	/**
	 * Eight poster display options, indexed by position % 8 in getView; the order they are added
	 * in the constructor decides which template each row gets.
	 */
	private List<DisplayImageOptions> ImageLoaderOptionsList;

	public PostersWaterPullAdapter(Activity mContext,BaseFragment mContextFragment, List<PostersBean> list) {
		this.mContext = mContext;
		this.mContextFragment = mContextFragment;
		this.list = list;
		pu = new PublicUtils(mContext);
		imageLoader = ImageLoader.getInstance();
		ImageLoaderOptionsList = new ArrayList<DisplayImageOptions>();
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate1);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate2);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate3);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate4);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate5);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate6);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate7);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate8);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent. The holder is stored as the view's tag so recycled views
			// skip the findViewById lookups below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_posters_water, null);
			holder.allContentLy = (LinearLayout) convertView.findViewById(R.id.allContentLy);
			holder.userFace = (ImageView) convertView.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			holder.imageRy = (RelativeLayout) convertView.findViewById(R.id.imageRy);
			holder.stgImage = (StgImageView) convertView.findViewById(R.id.stgImage);
			holder.content1 = (TextView) convertView.findViewById(R.id.content1);
			holder.content2 = (TextView) convertView.findViewById(R.id.content2);
			holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			holder.look_count = (TextView) convertView.findViewById(R.id.look_count);
			holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
			holder.likeLy = (LinearLayout) convertView.findViewById(R.id.likeLy);//整个喜欢一层布局
			holder.likeImage = (ImageView) convertView.findViewById(R.id.likeImage);//喜欢的小图标
			// The picture gets a fresh wrap_content RelativeLayout.LayoutParams once per inflated
			// view, which is what the RelativeLayout.LayoutParams cast further down relies on
			// before its height is changed per row.
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.stgImage.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding reads this bean directly, and the listeners below capture it, so their changes
		// are made on the object held in the adapter's list.
		final PostersBean bean = list.get(position);
		/** 设置头像  */
		imageLoader.displayImage(bean.getUserFace(),holder.userFace, ImageLoaderOptions.headerOptions);
		holder.userName.setText(bean.getUserName());
		holder.createTime.setText(DateUtil.getDistanceTime(bean.getCtm()));
		holder.look_count.setText(bean.getPv());
		holder.comment_count.setText(bean.getComment());
		// Counts are shown as the raw strings from the bean; the like icon that follows depends on
		// getLikePoster, where "1" selects like_select and anything else like_unselect.
		holder.like_count.setText(bean.getLike());
		/** 设置喜欢 */
		if(bean.getLikePoster().equals("1"))holder.likeImage.setImageResource(R.drawable.like_select);
		else  holder.likeImage.setImageResource(R.drawable.like_unselect);

		// Only type "text" is treated as text-only; any other type takes the picture path.
		Boolean isAllWord = bean.getType().equals("text");// true代表是纯文字 false代表有图片;
		if (isAllWord) {
			holder.content1.setVisibility(View.GONE);
			holder.imageRy.setVisibility(View.GONE);
			holder.content2.setVisibility(View.VISIBLE);
			holder.content2.setText(bean.getDesc());
			// Color.parseColor throws IllegalArgumentException if getBgColor is not a colour
			// string it understands.
			holder.content2.setBackgroundColor(Color.parseColor(bean.getBgColor()));
			/** 如果不是白色 设置字体颜色为白色  */
			if (bean.getBgColorId().equals("1")) {
				// bgColorId "1" gets the hei_49 text colour; every other id gets white.
				holder.content2.setTextColor(mContext.getResources().getColor(R.color.hei_49));
			} else {
				holder.content2.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		} else {
			holder.content2.setVisibility(View.GONE);
			holder.imageRy.setVisibility(View.VISIBLE);
			// The caption is shown only when the description is non-empty; TextUtils.isEmpty also
			// treats null as empty.
			if (!TextUtils.isEmpty(bean.getDesc())) {
				holder.content1.setVisibility(View.VISIBLE);
				holder.content1.setText(bean.getDesc());
			} else {
				holder.content1.setVisibility(View.GONE);
			}

			/** 判断图片宽高 */
			if(!bean.getPicWidth().equals("0")&&!bean.getPicHeight().equals("0"))
			{
				/** 计算宽高比   */
				double scrapScale = Double.valueOf(bean.getPicHeight()) /Double.valueOf(bean.getPicWidth());
				/** 高比宽 高= 宽*2;  比例大于2  */
				if(scrapScale>2){
					/** 设置成1/2 */
					holder.stgImage.mWidth = 1;
					// The ratio is height divided by width. For example, width 400 and height 1000
					// give 2.5, which is above 2, so the pair is capped at 1:2 and the picture is
					// centre-cropped.
					holder.stgImage.mHeight = 2;
					holder.stgImage.setScaleType(ScaleType.CENTER_CROP);// 设置显示图像为中间的部位
					
				}
				else if(scrapScale<0.3){/** 宽比高  比例小于0.3  */
					// Width 1000 and height 200 give 0.2, which is below 0.3, so the pair is
					// capped at 2:1 and the picture is centre-cropped.
					holder.stgImage.mWidth = 2;
					holder.stgImage.mHeight = 1;
					holder.stgImage.setScaleType(ScaleType.CENTER_CROP);// 设置显示图像为中间的部位
				}else{
					// Ratios from 0.3 to 2 keep the stored pixel sizes; for example, 600 by 800
					// gives 1.33, so mWidth 600 and mHeight 800, stretched with FIT_XY.
					// Integer.valueOf needs plain integer strings here.
					holder.stgImage.mWidth = Integer.valueOf(bean.getPicWidth());
					holder.stgImage.mHeight = Integer.valueOf(bean.getPicHeight());
					holder.stgImage.setScaleType(ScaleType.FIT_XY);
				}
			}
			else{
				// If either stored size is "0" no ratio can be computed, so a 1:1 pair is used.
				holder.stgImage.mHeight = holder.stgImage.mWidth=1;
			}
		}
		
		// The layout height is set to the mHeight chosen above: 1 or 2 for capped ratios, or the
		// stored pixel height otherwise.
		LayoutParams lp = (RelativeLayout.LayoutParams)holder.stgImage.getLayoutParams();
		lp.height = holder.stgImage.mHeight;
		holder.stgImage.setLayoutParams(lp);
		
		// position % 8 picks the display options; for example, position 10 uses index 2,
		// posterTemplate3.
		imageLoader.displayImage(bean.getPicture(),holder.stgImage,ImageLoaderOptionsList.get(position % 8));  

		/**
		 * 喜欢 
		 */
		final ViewHolder holderCopy = holder;
		// holderCopy is used because holder is assigned in two branches and so cannot be captured
		// by this anonymous class.
		holder.likeLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login value from PublicUtils means logged out: the user is sent to
				// LoginActivity and the bean is left unchanged.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// The task is given the like flag from before the toggle, e.g. "1" when
					// unliking. It runs on Constants.exec, and the local change below does not
					// wait for its result.
					new LikePostersAsyncTask(bean.getId(),bean.getLikePoster()).executeOnExecutor(Constants.exec);
					// Flag "1" with count "5" becomes flag "0" and count "4"; flag "0" with count
					// "5" becomes "1" and "6". Integer.valueOf throws if the count is not an
					// integer string.
					int likeNum = Integer.valueOf(bean.getLike());
					if (bean.getLikePoster().equals("1")) {// 被喜欢了 点击就变成不喜欢
						holderCopy.likeImage.setImageResource(R.drawable.posters_like);
						// 添加动画.
						final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.img_scale_in);
						holderCopy.likeImage.startAnimation(animation);
						bean.setLikePoster("0");
						bean.setLike((likeNum - 1) + "");

					} else {// 没被喜欢 点击变成喜欢
						holderCopy.likeImage.setImageResource(R.drawable.posters_like_down);
						// 添加动画.
						final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.img_scale_in);
						holderCopy.likeImage.startAnimation(animation);
						bean.setLikePoster("1");
						bean.setLike((likeNum + 1) + "");
					}
					// Redraws the list so the row is bound again from the updated bean.
					notifyDataSetChanged();
				}
			}
		});
		
		holder.allContentLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Posters_Particulars_Activity.class);
				// position goes with the bean so the result handler can pass both back to setIteam
				// for the same row.
				intent.putExtra("bean", bean);
				intent.putExtra("position", position);
				if(mContextFragment!=null){
					// Request code 4 goes through the fragment when one was given, so its
					// onActivityResult receives the reply; otherwise the activity's does.
					mContextFragment.startActivityForResult(intent, 4);
				}else{
					mContext.startActivityForResult(intent, 4);
				}
			}
		});



		return convertView;
	}
	
	/**
	 * Replaces the bean at position and redraws; a null list or a position at or past the end of
	 * the list is ignored.
	 */
	public void setIteam(int position,PostersBean bean){
		if(list!=null)
		{
			if(list.size()>position){
				list.set(position, bean);
				notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Holds one row's views so getView looks them up once per inflated view.
	 */
	public class ViewHolder {
		LinearLayout allContentLy;
		ImageView userFace;
		TextView userName;
		TextView createTime;
		RelativeLayout imageRy;
		StgImageView stgImage;
		TextView content1;
		TextView content2;
		TextView comment_count;
		TextView look_count;
		TextView like_count;
		LinearLayout likeLy;
		ImageView likeImage;
	}
	
	
	
	
	/**
	 * 点加喜欢
	 *
	 */
	private class LikePostersAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The poster id and the like flag as it was before the tap; both are passed into the
		 * request unchanged.
		 */
		private String id;
		private String isLike;
		
		
		public LikePostersAsyncTask(String id,String isLike) {
			this.id = id;
			this.isLike = isLike;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false on an empty response, on a code other than "1000", or on any exception
			// while requesting, decoding or parsing.
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up utils = new CCM_File_down_up();
				// Sends the device IMEI, uid, OAuth token and secret together with id and isLike.
				String jsonStrDes = utils.likePosters("http://service.example/Mobile/Index/LikePosterAction?", pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), id, isLike);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is decoded before being parsed as JSON, and only its code field
					// is read.
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonObject = new JSONObject(jsonStr);
					String status = jsonObject.getString("code");
					if (status.equals("1000")) {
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
			switch (values[0]) {
			case 1:

				break;
			case 2:

				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
		}
	}
	
}
