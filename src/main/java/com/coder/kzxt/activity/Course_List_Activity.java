/*
 * Shows two tab pages, courses and classes, for one major in a ViewPager under a sliding tab
 * strip. onCreate registers the activity with UILApplication, gives the major_id extra to both
 * fragments in one shared Bundle, and fills the title and fragment lists that MainAdapter reads.
 * Leaving through the back arrow or the back key sets result 1 before finishing.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

public class Course_List_Activity extends FragmentActivity {
	
    private ImageView leftImage;    		// 返回箭头
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    /**
     * Tab titles; their count is the page count, so they must match fragments in length and order.
     */
    private ArrayList<String> userChannelList = new ArrayList<String>();
    private MainAdapter adapter;
    
    private String major_id;

    private PublicUtils pu;
	private ArrayList<HashMap<String, String>> arrayList_all;

    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_tabstrip);
		UILApplication.getInstance().addActivity(this);
		
		pu = new PublicUtils(Course_List_Activity.this);
		arrayList_all = new ArrayList<HashMap<String,String>>();
		
		major_id = getIntent().getStringExtra("major_id");
		
        leftImage = (ImageView) findViewById(R.id.leftImage);
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("院系");

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
        tabs.setTextColor(getResources().getColor(R.color.hei_new));
        
        userChannelList.add("课程");
        userChannelList.add("班级");
        // MainAdapter keeps no copies and reads userChannelList and fragments on each call, so the
        // fragments added after setAdapter still reach it.
        adapter = new MainAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        fragments.clear();
        // Both fragments receive this same Bundle holding major_id.
        Bundle data0 = new Bundle();
        data0.putString("major_id", major_id);
        Course_List_First_Fragment fragment_0 = new Course_List_First_Fragment();
        fragment_0.setArguments(data0);
        
        Course_List_Second_Fragment fragment_1 = new Course_List_Second_Fragment();
        fragment_1.setArguments(data0);
        
        fragments.add(fragment_0);
        fragments.add(fragment_1);
        
        pager.setPageMargin(pu.getPageMargin(4));
        tabs.setViewPager(pager);
        // With two pages and a limit of 1, both fragments stay loaded once the pager creates them.
        pager.setOffscreenPageLimit(1);
        
		InitClickListener();
	}
    
	private void InitClickListener() {
		
		leftImage.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				// Result 1 is returned on every exit through this arrow or the back key.
				setResult(1);
				finish();
			}
		});
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back-key press is consumed; repeats and all other keys return false
		// without calling super, leaving them to the rest of the event chain.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
		} else {
			flag = false;
		}
		return flag;
	}
	
    /**
     * getItem only returns the prebuilt fragment for the position; FragmentPagerAdapter keeps the
     * pages through the FragmentManager.
     */
    class  MainAdapter extends FragmentPagerAdapter {

        public  MainAdapter(FragmentManager fm) {  
            super(fm);  
        }  
          
        @Override  
        public CharSequence getPageTitle(int position) {  
        	return userChannelList.get(position); 
        }  
        
        @Override  
        public int getCount() {  
        	return userChannelList.size();
        }
  
        @Override  
        public Fragment getItem(int position) {  
        	return fragments.get(position);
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
    
}
