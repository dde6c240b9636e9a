/*
 * Tests paying for order 1 of course "4" on the pay screen, opened as the public order list would
 * open it. By balance, the student starts with 0.00 against 99.00 due, so the balance button goes
 * to the balance screen for a result. After a credit of 100 and result 2, the order reloads, and
 * the password dialog then pays only with the right password, leaving 1.00. By Alipay, an attempt
 * without a set status only toasts, while a set status finishes the screen with result 2 and the
 * order paid by alipay.
 */
package com.coder.kzxt.pay;

import static com.coder.kzxt.pay.PayTestSupport.cash;
import static com.coder.kzxt.pay.PayTestSupport.field;
import static com.coder.kzxt.pay.PayTestSupport.row;
import static com.coder.kzxt.pay.PayTestSupport.text;
import static com.coder.kzxt.pay.PayTestSupport.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.standin.AlipayPayTask;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_Balance_Activity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.PayCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Paying for a course from its order (My orders' 去支付): by balance, with its password, or by Alipay. */
public class PayCourseTest extends JobTestBase {

	/** The pay screen as the public courses' order list opens it for its order (the list names it by its course). */
	static PayCourseActivity open(String courseId) {
		// The extras carry the course id and mark it as a public course, matching what the order
		// list sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCourseActivity.class)
				.putExtra("id", courseId).putExtra("publicCourse", "1");
		final PayCourseActivity pay = Robolectric.buildActivity(PayCourseActivity.class, intent).setup().get();
		waitUntil("the order to pay", new Condition() {
			@Override
			public boolean holds() {
				// The order is fetched after setup, so the test waits for the course name before
				// reading any amounts.
				return "Python数据分析".equals(text(pay, R.id.courseName));
			}
		});
		return pay;
	}

	@Test
	public void paysByBalanceAfterToppingUp() {
		logInStudent();
		final PayCourseActivity pay = open("4");
		assertEquals("¥ 99.00", text(pay, R.id.payMoney));
		assertEquals("¥ 0.00", text(pay, R.id.balanceMoney));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.lackBalance).getVisibility());

		// too little: 立即充值 opens the balance, whose paid result (2) reloads the order
		pay.findViewById(R.id.BalancePay).performClick();
		// While the balance is short, the balance button starts the balance screen for a result,
		// with "from" set to "pay", instead of paying.
		ShadowActivity.IntentForResult topUp = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(My_Balance_Activity.class.getName(), topUp.intent.getComponent().getClassName());
		assertEquals("pay", topUp.intent.getStringExtra("from"));
		// Credits user 1 with 100 directly; result code 2, sent next, makes the screen fetch the
		// order and balance again.
		StandInServer.credit(1, 100);
		shadowOf(pay).receiveResult(topUp.intent, 2, null);
		waitUntil("the new balance", new Condition() {
			@Override
			public boolean holds() {
				return "¥ 100.00".equals(text(pay, R.id.balanceMoney));
			}
		});
		assertEquals(View.GONE, pay.findViewById(R.id.lackBalance).getVisibility());

		pay.findViewById(R.id.BalancePay).performClick();
		// With enough balance, the same button now opens the password dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.edit);
		password.setText("wrong-password");
		dialog.findViewById(R.id.rightBtn).performClick();
		waitUntil("the wrong password refused", new Condition() {
			@Override
			public boolean holds() {
				return toastIs("密码错误");
			}
		});
		// The refused attempt must leave the order unpaid.
		assertEquals("created", field("courseOrders", "1", "status"));

		password.setText(STUDENT_PASSWORD);
		dialog.findViewById(R.id.rightBtn).performClick();
		waitUntil("paid", new Condition() {
			@Override
			public boolean holds() {
				return pay.isFinishing();
			}
		});
		assertEquals(2, shadowOf(pay).getResultCode());
		assertEquals("paid", field("courseOrders", "1", "status"));
		// The 100.00 credited minus the 99.00 paid leaves 1.00.
		assertEquals("1.00", cash(1));

		// My orders now shows it paid from the balance
		My_Order_Activity orders = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.apply_pager);
		final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.myOrder_ListView);
		waitUntil("the paid order listed", new Condition() {
			@Override
			public boolean holds() {
				return PayTestSupport.count(list) == 1;
			}
		});
		View order = row(list, 0);
		assertEquals("订单状态：\t支付完成", text(order, R.id.courseOrderState));
		// The leading space is part of the shown text.
		assertEquals(" 余额支付", ((TextView) order.findViewById(R.id.courseBalanceWay)).getText().toString());
		assertEquals(View.GONE, order.findViewById(R.id.myOrderBalance_lay).getVisibility());
	}

	@Test
	public void paysByAlipayOnlyWhenAlipaySaysPaid() {
		logInStudent();
		final PayCourseActivity pay = open("4");

		pay.findViewById(R.id.ZFBPay).performClick();
		waitUntil("the unpaid answer", new Condition() {
			@Override
			public boolean holds() {
				return toastIs("用户中途取消订单");
			}
		});
		// After an unpaid answer the screen stays open, so the user can try again.
		assertFalse(pay.isFinishing());
		assertEquals("created", field("courseOrders", "1", "status"));

		AlipayPayTask.setNextResultStatus("9000");
		pay.findViewById(R.id.ZFBPay).performClick();
		waitUntil("paid", new Condition() {
			@Override
			public boolean holds() {
				return pay.isFinishing();
			}
		});
		assertEquals(2, shadowOf(pay).getResultCode());
		assertEquals("paid", field("courseOrders", "1", "status"));
		assertEquals("alipay", field("courseOrders", "1", "payment"));
		// An Alipay payment leaves the balance untouched.
		assertEquals("0.00", cash(1));
	}
}
