// Stand-in for ShareSDK's OnekeyShare share panel (not served by any registry).
// Only the setters the app calls and show(). show() lists two places to share to in a plain
// dialog: short message ("ShortMessage") and the other apps of the device; after the pick, the
// app's listener is told the platform and the share is handed to Android (an SMS draft, or the
// system's share chooser). The image, site and SSO settings are kept out: no platform here
// uses them.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	private static final String[] PLATFORMS = { "ShortMessage", "Other" };
	private static final String[] PLATFORM_LABELS = { "短信", "其他应用" };

	private PlatformListFakeActivity.OnShareButtonClickListener listener;
	private String title;
	private String titleUrl;
	private String text;
	private String url;

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		this.listener = listener;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Object> checked = new ArrayList<Object>();
						checked.add(new Platform(PLATFORMS[which]));
						if (listener != null) {
							listener.onClick(((AlertDialog) dialog).getListView(), checked);
						}
						share(context, which == 0);
					}
				}).show();
	}

	private void share(Context context, boolean shortMessage) {
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			body.append(title).append('\n');
		}
		if (text != null) {
			body.append(text);
		}
		String link = !TextUtils.isEmpty(titleUrl) ? titleUrl : url;
		if (!TextUtils.isEmpty(link)) {
			body.append(' ').append(link);
		}
		Intent intent;
		if (shortMessage) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", body.toString());
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, body.toString());
			intent = Intent.createChooser(send, "分享到");
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
