/*
 * Tests topping up on the balance screen. Each recharge types an amount, confirms it and waits for
 * a new pay dialog, which is then answered by Alipay or WeChat. The Alipay test reads the Store to
 * check that an unpaid attempt cancels the recharge order and leaves the user's cash unchanged,
 * while a paid attempt marks it paid and raises both the cash and the shown balance. The WeChat
 * test reads the result screen that the wallet starts.
 */
package com.coder.kzxt.pay;

import static com.coder.kzxt.pay.PayTestSupport.animate;
import static com.coder.kzxt.pay.PayTestSupport.cash;
import static com.coder.kzxt.pay.PayTestSupport.field;
import static com.coder.kzxt.pay.PayTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.standin.AlipayPayTask;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.BalanceChargeHistoryAct;
import com.coder.kzxt.activity.My_Balance_Activity;
import com.coder.kzxt.activity.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** The balance (the Me tab's 余额): topping it up by Alipay or WeChat. */
public class BalanceTest extends JobTestBase {

	/**
	 * Opens the screen the way the Me tab's balance row does, with "from" set to "PersonCentre".
	 */
	static My_Balance_Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Balance_Activity.class)
				.putExtra("from", "PersonCentre");
		return Robolectric.buildActivity(My_Balance_Activity.class, intent).setup().get();
	}

	static void showsBalance(final My_Balance_Activity balance, final String cash) {
		waitUntil("the balance " + cash, new Condition() {
			@Override
			public boolean holds() {
				// Each poll advances the main looper 200 ms, so the count-up of the balance can
				// reach its final text.
				animate();
				return cash.equals(text(balance, R.id.balance));
			}
		});
	}

	/** Types the amount and confirms; answers the pay dialog of the recharge order made. */
	static Dialog recharge(My_Balance_Activity balance, String amount) {
		// Remembered so the wait can tell the dialog opened by this confirm apart from one left by
		// an earlier recharge, as in a test's second recharge.
		final Dialog before = ShadowDialog.getLatestDialog();
		((EditText) balance.findViewById(R.id.edit)).setText(amount);
		balance.findViewById(R.id.confirm).performClick();
		waitUntil("the recharge order", new Condition() {
			@Override
			public boolean holds() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog != before && dialog.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The Store's nextId value minus one is the id of the most recent recharge order: if nextId
	 * gives 3, the order just made is 2. It holds the Store class lock, as field and cash do.
	 */
	static String lastRechargeOrder() {
		synchronized (Store.class) {
			return String.valueOf(Store.nextId("rechargeOrders", "id") - 1);
		}
	}

	@Test
	public void topsUpByAlipayOnlyWhenPaid() {
		logInStudent();
		My_Balance_Activity balance = open();
		showsBalance(balance, "0.00");
		balance.findViewById(R.id.rightText).performClick();
		assertEquals(BalanceChargeHistoryAct.class.getName(),
				shadowOf(balance).getNextStartedActivity().getComponent().getClassName());

		Dialog dialog = recharge(balance, "50");
		// Must be read straight after recharge, before another order is made, or it would name the
		// later order.
		final String unpaid = lastRechargeOrder();
		assertEquals("50.00", field("rechargeOrders", unpaid, "amount"));
		// No Alipay result status is set for this attempt, and the test expects the order to end
		// up cancelled.
		dialog.findViewById(R.id.ZFBPay).performClick();
		waitUntil("the unpaid order cancelled", new Condition() {
			@Override
			public boolean holds() {
				return "cancelled".equals(field("rechargeOrders", unpaid, "status"));
			}
		});
		assertEquals("0.00", cash(1));

		dialog = recharge(balance, "50");
		String paid = lastRechargeOrder();
		// Sets the status that the Alipay task returns on its next run; with this status the order
		// turns paid and the user's cash rises by the amount.
		AlipayPayTask.setNextResultStatus("9000");
		dialog.findViewById(R.id.ZFBPay).performClick();
		showsBalance(balance, "50.00");
		assertEquals("paid", field("rechargeOrders", paid, "status"));
		assertEquals("50.00", cash(1));
	}

	@Test
	public void weChatPayShowsTheWalletsAnswer() {
		logInStudent();
		My_Balance_Activity balance = open();
		showsBalance(balance, "0.00");
		Dialog dialog = recharge(balance, "30");

		dialog.findViewById(R.id.WXPay).performClick();
		WXPayEntryActivity result = walletAnswer(balance);
		assertEquals("已取消支付", text(result, R.id.pay_result));

		// Sets the wallet's next answer; the first attempt, made without it, shows the cancelled
		// text.
		WXAPIFactory.setNextResult(0);
		dialog.findViewById(R.id.WXPay).performClick();
		result = walletAnswer(balance);
		assertEquals("支付成功", text(result, R.id.pay_result));
	}

	/** The wallet answers by starting WXPayEntryActivity, as WeChat calls back into the app. */
	static WXPayEntryActivity walletAnswer(final My_Balance_Activity balance) {
		// Peeks at the screen's started activities without taking them, then takes the one found
		// and builds it as the callback screen.
		waitUntil("the wallet's answer", new Condition() {
			@Override
			public boolean holds() {
				return shadowOf(balance).peekNextStartedActivity() != null;
			}
		});
		Intent answer = shadowOf(balance).getNextStartedActivity();
		assertEquals(WXAPIFactory.PAY_RESULT_ACTION, answer.getAction());
		return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
	}
}
