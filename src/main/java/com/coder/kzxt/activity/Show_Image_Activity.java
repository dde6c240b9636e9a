/*
 * Shows one image full screen, loaded by ImageLoader from the "imgurl" extra, and closes when the
 * image is tapped.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：显示imgurl的图片，点击关闭
 */
public class Show_Image_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		ImageView zoomIv = (ImageView) findViewById(R.id.zoomIv);
		// The image loads asynchronously, so the view can stay blank until the load finishes.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgurl"), zoomIv);
		zoomIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
