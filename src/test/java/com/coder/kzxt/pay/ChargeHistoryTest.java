/*
 * Tests the recharge history screen against two open recharge orders in the Store, ids 1 and 2,
 * listed newest first. Paying the older order by Alipay fails until an Alipay status is set; after
 * that its row shows paid and the user's cash holds its 100.00. Cancelling the newer order through
 * its confirm dialog removes it from the list and marks it cancelled. Leaving through the back
 * image sets result 1 for the balance screen.
 */
package com.coder.kzxt.pay;

import static com.coder.kzxt.pay.PayTestSupport.cash;
import static com.coder.kzxt.pay.PayTestSupport.count;
import static com.coder.kzxt.pay.PayTestSupport.field;
import static com.coder.kzxt.pay.PayTestSupport.row;
import static com.coder.kzxt.pay.PayTestSupport.text;
import static com.coder.kzxt.pay.PayTestSupport.toastIs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.alipay.standin.AlipayPayTask;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.BalanceChargeHistoryAct;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The recharge history (the balance's 充值记录): paying an open recharge order, cancelling one. */
public class ChargeHistoryTest extends JobTestBase {

	@Test
	public void paysAndCancelsOpenRechargeOrders() {
		logInStudent();
		BalanceChargeHistoryAct history = Robolectric.buildActivity(BalanceChargeHistoryAct.class).setup().get();
		// The pull-to-refresh widget wraps the real ListView, and the rows live in that inner
		// list.
		final ListView list = ((PullToRefreshListView) history.findViewById(R.id.pullListView)).getRefreshableView();
		waitUntil("the recharge orders", new Condition() {
			@Override
			public boolean holds() {
				// count reads through the header wrapper, so 2 means two order rows.
				return count(list) == 2;
			}
		});
		// newest first: R...002 (20.00), R...001 (100.00), both waiting for payment
		View older = row(list, 1);
		assertEquals("R17671392001", text(older, R.id.chargeNumber));
		assertEquals("等待付款", text(older, R.id.chargeStatus));
		assertEquals("¥ 100.00", text(older, R.id.chargePayMoney));

		// The first attempt has no status set, so it gets the cancellation toast and the order
		// stays "created".
		older.findViewById(R.id.pay).performClick();
		waitUntil("the unpaid answer", new Condition() {
			@Override
			public boolean holds() {
				return toastIs("用户中途取消订单");
			}
		});
		assertEquals("created", field("rechargeOrders", "1", "status"));

		AlipayPayTask.setNextResultStatus("9000");
		older.findViewById(R.id.pay).performClick();
		waitUntil("the paid order listed", new Condition() {
			@Override
			public boolean holds() {
				// The list reloads after paying, so the row is built again from the adapter
				// instead of reusing older, which holds the old data.
				return count(list) == 2 && "支付完成".equals(text(row(list, 1), R.id.chargeStatus));
			}
		});
		assertEquals("100.00", cash(1));

		row(list, 0).findViewById(R.id.cancle).performClick();
		// rightBtn confirms the cancel dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitUntil("the cancelled order gone", new Condition() {
			@Override
			public boolean holds() {
				return count(list) == 1;
			}
		});
		assertEquals("cancelled", field("rechargeOrders", "2", "status"));

		// back to the balance, which reloads it on result 1
		history.findViewById(R.id.leftImage).performClick();
		assertEquals(1, shadowOf(history).getResultCode());
	}
}
