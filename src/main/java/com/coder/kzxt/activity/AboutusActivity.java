/*
 * Shows the about screen: a title, the app version and an official-site row. The row opens the
 * site in TextView_Link_Activity only when an about-us address is configured; otherwise it is
 * hidden. Resume and pause are reported to the Baidu statistics service.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;

/**
 * 关于我们：应用名称、版本号和官网链接
 */
public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		UILApplication.getInstance().addActivity(this);
		final PublicUtils pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.app_version_code)).setText("版本号：" + PublicUtils.getVersion(this));
		View about_guanwang_layout = findViewById(R.id.about_guanwang_layout);
		// A null or empty address hides the row, and no click listener is attached to it.
		if (TextUtils.isEmpty(pu.getAboutUsAddressUrl())) {
			about_guanwang_layout.setVisibility(View.GONE);
		} else {
			about_guanwang_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutusActivity.this, TextView_Link_Activity.class);
					// The address is read again at click time rather than kept from onCreate.
					intent.putExtra("web_url", pu.getAboutUsAddressUrl());
					intent.putExtra("title", "官方网站");
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the statistics service can measure time spent on this
		// page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
