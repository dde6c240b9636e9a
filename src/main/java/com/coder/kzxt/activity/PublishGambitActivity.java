/*
 * Lets the user write a class topic with text and up to nine gallery images, and post it to a
 * chosen class. The class is either fixed by the launch intent or picked from the class list
 * passed in; a single class is picked automatically. Each picked image is scaled down, saved as a
 * JPEG file, and kept both as a Bitmap for the grid and as a File for upload. publish checks the
 * input in a fixed order and then sends a multipart request. A success response sets result 1 and
 * finishes the screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.MyClass;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发表话题：选择班级，写文字、加图片，发表成功后返回 resultCode 1 让话题列表刷新
 */
public class PublishGambitActivity extends Activity {

	/**
	 * Caps the images at nine; the add cell refuses further picks once this many are chosen.
	 */
	private static final int MAX_IMG = 9;
	private PublicUtils pu;
	/**
	 * Comes from the "classList" intent extra and falls back to an empty list when absent.
	 */
	private ArrayList<MyClass> classList;
	/**
	 * Null until a class is fixed or picked; publish refuses to send while it is empty.
	 */
	private String classId;
	private TextView pg_tx, all_number_con;
	private EditText pg_et;
	private ImageAdapter imgAdapter;
	/**
	 * Parallel to imgFiles: index i is the same image in both lists, and every add or remove
	 * changes both.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<File> imgFiles = new ArrayList<File>();
	private Dialog postDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_gambit);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		classList = (ArrayList<MyClass>) getIntent().getSerializableExtra("classList");
		if (classList == null) {
			classList = new ArrayList<MyClass>();
		}
		String myClass = getIntent().getStringExtra("myClass");

		((TextView) findViewById(R.id.title)).setText("发表话题");
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发表");
		pg_tx = (TextView) findViewById(R.id.pg_tx);
		pg_et = (EditText) findViewById(R.id.pg_et);
		all_number_con = (TextView) findViewById(R.id.all_number_con);
		GridView imgs_gv = (GridView) findViewById(R.id.imgs_gv);
		imgAdapter = new ImageAdapter();
		imgs_gv.setAdapter(imgAdapter);

		// 从某个班级的话题进来时发表到该班级，否则由用户在可发帖的班级中选择
		if ("myClass".equals(myClass)) {
			// The class id comes from the intent; the label is set only if a class with that id is
			// in classList, but classId is used either way.
			classId = getIntent().getStringExtra("classId");
			for (MyClass c : classList) {
				if (c.getClassId().equals(classId)) {
					pg_tx.setText(c.getClassName());
				}
			}
		} else {
			// With exactly one class it is picked at once; with none, classId stays null and
			// publish asks the user to choose.
			if (classList.size() == 1) {
				classId = classList.get(0).getClassId();
				pg_tx.setText(classList.get(0).getClassName());
			}
			// Only when the class is not fixed by the intent can the title row open the class
			// picker.
			findViewById(R.id.pg_title_ly).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectClass();
				}
			});
		}

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		pg_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 500, updated after each edit.
				all_number_con.setText(s.length() + "/500");
			}
		});
		imgs_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just after the last image is the add button. With 3 images, cells 0–2
				// are images and cell 3 opens the gallery.
				if (position == bitmaps.size()) {
					if (bitmaps.size() < MAX_IMG) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setType("image/*");
						// Request code 1 is the one onActivityResult checks for picked images.
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(PublishGambitActivity.this, "最多只能发送" + MAX_IMG + "张图片", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Names are built in classList order, so the dialog's which index maps straight back to the
	 * same class.
	 */
	private void selectClass() {
		String[] names = new String[classList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = classList.get(i).getClassName();
		}
		new AlertDialog.Builder(this).setTitle("选择班级").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				classId = classList.get(which).getClassId();
				pg_tx.setText(classList.get(which).getClassName());
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选中的图片缩小后存成 JPEG，上传用该文件
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so the decoded bitmap has a quarter of
				// the pixels.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeStream(in, null, options);
				in.close();
				if (bm == null) {
					Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// The current time in milliseconds is the file name, so two picks give different
				// names unless they fall in the same millisecond.
				String name = String.valueOf(System.currentTimeMillis());
				SdcardUtils.saveBitmap(bm, name);
				bitmaps.add(bm);
				// The upload path is rebuilt from the same name and must match where saveBitmap
				// writes the file.
				imgFiles.add(new File(Constants.POST_PHOTO + name + ".JPEG"));
				imgAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks run in order: class chosen, then some text or at least one image, then no emoji, then
	 * network. Only the first failing check shows a toast.
	 */
	private void publish() {
		String content = pg_et.getText().toString().trim();
		if (TextUtils.isEmpty(classId)) {
			Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content) && imgFiles.size() == 0) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUitl.containsEmoji(content)) {
			Toast.makeText(this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			postDialog = MyPublicDialog.createLoadingDialog(this);
			postDialog.show();
			RequestParams params = new RequestParams();
			try {
				params.put("mid", pu.getUid() + "");
				params.put("classId", classId);
				params.put("content", content);
				// Files missing on disk are skipped, but each key keeps its list index, so the
				// keys can have gaps such as img[0] and img[2].
				for (int i = 0; i < imgFiles.size(); i++) {
					if (imgFiles.get(i).exists()) {
						params.put("img[" + i + "]", imgFiles.get(i));
					}
				}
				params.put("oauth_token", pu.getOauth_token());
				params.put("oauth_token_secret", pu.getOauth_token_secret());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtil.post("http://api.school.example/Mobile/Index/postClassThreadAction?deviceId=" + pu.getImeiNum(),
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							dismissDialog();
							try {
								// The response is decoded first; code 1000 means success, which
								// sets result 1 so the topic list refreshes, and then finishes.
								JSONObject jsonObject = new JSONObject(Decrypt_Utils.decode("YOUR_KEY", content));
								if (jsonObject.getInt("code") == 1000) {
									Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
									setResult(1);
									finish();
								} else {
									// Any other code shows the server's msg field.
									Toast.makeText(getApplicationContext(), "发表失败:" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "发表失败", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// A transport failure closes the loading dialog and shows a generic
							// failure toast.
							dismissDialog();
							Toast.makeText(getApplicationContext(), "发表失败", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Checks for null and whether the dialog is showing, so the response callbacks and onDestroy
	 * can all call it without error.
	 */
	private void dismissDialog() {
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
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
		// Closes the loading dialog before the activity window goes away, for example if the user
		// leaves while the upload is still running.
		dismissDialog();
		super.onDestroy();
	}

	/** 已选图片，最后一格是添加按钮 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more cell than there are images, for the add button.
			return bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PublishGambitActivity.this).inflate(R.layout.item_grid_img, parent, false);
			}
			ImageView item_grida_image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			ImageView dele_img = (ImageView) convertView.findViewById(R.id.dele_img);
			// The add cell has no delete icon and shows the add-picture drawable.
			if (position == bitmaps.size()) {
				dele_img.setVisibility(View.GONE);
				item_grida_image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				dele_img.setVisibility(View.VISIBLE);
				item_grida_image.setImageBitmap(bitmaps.get(position));
				// The listener is set again on every bind, since recycled cells may have held
				// another position.
				dele_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from both lists so that bitmaps and imgFiles stay
						// aligned.
						bitmaps.remove(position);
						imgFiles.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
}
