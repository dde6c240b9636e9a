/*
 * Shows an application list as three tabs (pending, approved, rejected), with a
 * PagerSlidingTabStrip bound to a ViewPager whose pages are the three fragments built in onCreate.
 * Each fragment gets the classid and className taken from the launching intent. Fragments send
 * messages back through the Handler returned by getHandler. Message 0 marks that data changed, so
 * leaving by the back icon or Back key then sets result code 2. Messages 2 and 3 are forwarded to
 * the listeners recorded in onAttachFragment.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 申请列表
 *
 */
public class ApplyListActivity extends FragmentActivity{
	private ViewPager pager;
	private ImageView leftImage;
	private String classid,className;
	
	private ApplyAdapter adapter;
	private PagerSlidingTabStrip tabs;
	
	/* Fragment列表 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab titles; getCount uses this list's size, so it must stay the same length and order as
	 * fragments.
	 */
	private ArrayList<String> userChannelList = new ArrayList<String>();
	
	//自定义接口,处理从activity到fragment的操作
	private OnMainUpdateListener updateListener;
	private OnMainUpdateAuditListener updateAuditListener;
	private boolean refresh;
	/**
	 * 接收从fragment发向activity的信息
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refresh= true;
				break;
			case 2:
				updateListener.onMainUpadtection();
				break;
			case 3:
				updateAuditListener.onMainUpAuditadtection();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * 返回handler给fragment发向activity信息
	 * 
	 * @return
	 */
	public Handler getHandler() {
		return updateHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		UILApplication.getInstance().addActivity(this);
		
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView)findViewById(R.id.title)).setText("申请列表");
		classid= getIntent().getStringExtra("classid");
		className= getIntent().getStringExtra("className");
		pager = (ViewPager) findViewById(R.id.apply_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.apply_tabs);
		
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.hei_new));
		
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 2 is set only after a fragment has sent message 0; otherwise no
				// result is set before finishing.
				if(refresh)
					setResult(2);
				finish();
			}
		});
		
		userChannelList.add("待审核");
		userChannelList.add("已通过");
		userChannelList.add("未通过");
		
	    // getItem reads from fragments when the pager asks for a page, so the list must be filled
	    // before pages are requested.
	    adapter = new ApplyAdapter(getSupportFragmentManager());
	    
	    pager.setAdapter(adapter);
	    fragments.clear();
        
        Apply_ToAudit_Fragment apply_ToAudit_Fragment = new Apply_ToAudit_Fragment();// 待审核
		Apply_AuditThrough_Fragment apply_AuditThrough_Fragment = new Apply_AuditThrough_Fragment();// 审核已通过
		Apply_NotAuditThrough_Fragment apply_NotAuditThrough_Fragment = new Apply_NotAuditThrough_Fragment();// 拒绝通过
		
		// One Bundle instance is given to all three fragments as their arguments.
		Bundle bundle = new Bundle();
		bundle.putString("classid", classid);
		bundle.putString("className", className);
		apply_ToAudit_Fragment.setArguments(bundle);
		apply_AuditThrough_Fragment.setArguments(bundle);
		apply_NotAuditThrough_Fragment.setArguments(bundle);
		fragments.add(apply_ToAudit_Fragment);
		fragments.add(apply_AuditThrough_Fragment);
		fragments.add(apply_NotAuditThrough_Fragment);
		
		tabs.setViewPager(pager);
		// With three pages, a limit of 2 keeps every page within reach of the current one, so no
		// tab's fragment is torn down when switching.
		pager.setOffscreenPageLimit(2);
	}
	public class ApplyAdapter extends FragmentPagerAdapter
	{

		public ApplyAdapter(FragmentManager fm)
		{
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return userChannelList.get(position);
		}

		@Override
		public int getCount()
		{
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}
	}
	/**
	 * 自定义接口，用于 通知mainactivity更新数据
	 * 
	 */
	public interface OnMainUpdateListener {
		public void onMainUpadtection();
	}
	/**
	 * 自定义接口，用于 通知mainactivity更新数据
	 * 
	 */
	public interface OnMainUpdateAuditListener {
		public void onMainUpAuditadtection();
	}
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Each cast is tried separately; a fragment that does not implement an interface throws,
		// leaving that field as it was. So each field holds the latest attached fragment that
		// implements it.
		try {
			updateListener = (OnMainUpdateListener) fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			updateAuditListener = (OnMainUpdateAuditListener) fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttachFragment(fragment);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(refresh)
				setResult(2);
			finish();
		}
		// Returns true for every key, so keys other than Back are also consumed here.
		return true;
	}
}
