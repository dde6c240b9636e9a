/*
 * Pages through the image paths passed as "sd_urls", showing "current/total" in the title bar, and
 * when the "isShowDel" extra is "0" lets the user delete the current picture. Deleting removes the
 * same position from the path list and from Bimp's bmp and drr lists and decrements Bimp.max, then
 * rebuilds the adapter, or closes with result 2 once nothing remains. The page listener keeps
 * index in step with the visible page so the delete button knows what to remove.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ViewPagePicAdapter;
import com.coder.kzxt.utils.Bimp;

import java.util.ArrayList;

public class ViewPagePicsActivity extends Activity {

	private ViewPager viewpager;
	private ArrayList<String> sdurlList;
	private ImageView back_title_button;
	private TextView current_position;
	private View fenge_view;
	private TextView del_pic_button;
	private String isShowDel;
	/**
	 * Position of the picture the delete button removes; written by both onPageScrolled and
	 * onPageSelected.
	 */
	private int index;
	
	private ViewPagePicAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);
		
		sdurlList = new ArrayList<String>();
		
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		current_position = (TextView) findViewById(R.id.title);
		fenge_view = (View) findViewById(R.id.fenge_view); //分割线
		fenge_view.setVisibility(View.GONE);
		
		del_pic_button = (TextView) findViewById(R.id.rightText);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		// Replaces the empty list made above; the adapter is built on this same list object.
		sdurlList = getIntent().getStringArrayListExtra("sd_urls");
		isShowDel = getIntent().getStringExtra("isShowDel");
		
		adapter = new ViewPagePicAdapter(ViewPagePicsActivity.this, sdurlList);
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});
		
		// The delete button is only shown when the extra equals "0".
		if (isShowDel.equals("0")) {
			del_pic_button.setText("删除");
			del_pic_button.setVisibility(View.VISIBLE);
		} else {
			del_pic_button.setVisibility(View.GONE);
		}
		
		viewpager.setAdapter(adapter.setInfiniteLoop(false));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		current_position.setText("1/"+sdurlList.size());
		
		del_pic_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same position is removed from all three lists so they stay aligned by index.
				sdurlList.remove(index);
				Bimp.bmp.remove(index);
				Bimp.drr.remove(index);
				Bimp.max--;
				// E.g. deleting the third of five pictures (index 2) shows "2/4"; deleting the
				// first shows "1/…" with the new count.
				if (index+1 == 1) {
					current_position.setText("1/"+sdurlList.size());
				} else {
					current_position.setText((index+1-1)+"/"+sdurlList.size());
				}
				adapter.notifyDataSetChanged();
				if (sdurlList.size()!=0) {
					adapter = new ViewPagePicAdapter(ViewPagePicsActivity.this, sdurlList);
					viewpager.setAdapter(adapter.setInfiniteLoop(false));
				} else {
					// With the last picture gone the screen returns code 2 and closes, as the back
					// button does.
					setResult(2);
					finish();
				}
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Also updates index while dragging, so it follows the page currently being scrolled
			// from.
			index = position;
		}

		@Override
		public void onPageSelected(int position) {
			// The modulo keeps the index within the list; with infinite loop off the position is
			// already in range, e.g. position 2 of 4 shows "3/4".
			int ids = position % sdurlList.size();
			index = ids;
			current_position.setText((ids + 1) + "/" + sdurlList.size());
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
		viewpager.removeAllViews();
		super.onDestroy();
	}
}
