/*
 * Shows the outcome of a payment returned by the pay SDK. The API object is created with the
 * static APP_ID. Each incoming intent, in onCreate or in onNewIntent, is handed to that API object
 * so that onResp receives the result. The back arrow and the confirm button both just finish.
 */
package com.coder.kzxt.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.UILApplication;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付完成后回到这里，显示支付结果；点完成或返回回到发起支付的界面
 * APP_ID 由发起支付的界面（课程支付、余额充值）在调起微信前设置
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static and not assigned in this class; it is null unless set before onCreate runs.
	 */
	public static String APP_ID;

	private IWXAPI api;
	private TextView payResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wxpay_result);
		UILApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title)).setText("支付结果");
		payResult = (TextView) findViewById(R.id.pay_result);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.leftImage).setOnClickListener(back);
		findViewById(R.id.confirm).setOnClickListener(back);

		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this instance is reused for a new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses change the text; code 0 shows success, -2 cancelled, and any other
		// code failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				payResult.setText("支付成功");
			} else if (resp.errCode == -2) {
				payResult.setText("已取消支付");
			} else {
				payResult.setText("支付失败");
			}
		}
	}
}
