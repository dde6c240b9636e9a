/*
 * Tests My orders, whose pager holds a public-course tab and a private-course tab; tab reads each
 * fragment's view from the pager's adapter. The public tab lists one unpaid order with its pay
 * area shown. The private tab loads only once the pager turns to it, and it then shows its empty
 * layout. Cancelling the public order through the positive button of its alert dialog marks it
 * cancelled in the Store and leaves that tab empty.
 */
package com.coder.kzxt.pay;

import static com.coder.kzxt.pay.PayTestSupport.count;
import static com.coder.kzxt.pay.PayTestSupport.field;
import static com.coder.kzxt.pay.PayTestSupport.row;
import static com.coder.kzxt.pay.PayTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.JobTestBase;
import com.coder.kzxt.activity.My_Order_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders (the Me tab's 我的订单): the public and private course orders, cancelling one. */
public class MyOrdersTest extends JobTestBase {

	/**
	 * getItem gives the fragment at that position; its view can be null before the fragment is
	 * created, which the private-tab wait allows for.
	 */
	static View tab(My_Order_Activity orders, int position) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.apply_pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	@Test
	public void listsTheOrdersAndCancelsOne() {
		logInStudent();
		final My_Order_Activity orders = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		final View publicTab = tab(orders, 0);
		final ListView list = (ListView) publicTab.findViewById(R.id.myOrder_ListView);
		waitUntil("the public course orders", new Condition() {
			@Override
			public boolean holds() {
				// Visibility is checked as well as the count, so the wait ends only once the list
				// is actually shown.
				return count(list) == 1 && list.getVisibility() == View.VISIBLE;
			}
		});
		View order = row(list, 0);
		assertEquals("课程名称：\tPython数据分析", text(order, R.id.courseTitle));
		assertEquals("订单状态：\t等待付款", text(order, R.id.courseOrderState));
		assertEquals("应付金额：\t¥ 99.00", text(order, R.id.courseBalanceAmount));
		assertEquals(View.VISIBLE, order.findViewById(R.id.myOrderBalance_lay).getVisibility());

		// the private courses' tab loads when it is shown: the student has none
		((ViewPager) orders.findViewById(R.id.apply_pager)).setCurrentItem(1);
		waitUntil("the empty private tab", new Condition() {
			@Override
			public boolean holds() {
				View privateTab = tab(orders, 1);
				// The private fragment may have no view until the pager has turned to it, hence
				// the null check.
				return privateTab != null && privateTab.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE;
			}
		});

		order.findViewById(R.id.cancelOrder).performClick();
		// The positive button confirms the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the cancelled order gone", new Condition() {
			@Override
			public boolean holds() {
				return publicTab.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("cancelled", field("courseOrders", "1", "status"));
		assertEquals(0, count(list));
	}
}
