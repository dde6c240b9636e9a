/*
 * Opens the network picture viewer at a given index and checks its page counter and back button.
 * The intent carries three image URLs and index 1. The title shows a 1-based position over the
 * count. The test waits until a page's image has a drawable before paging, then moves to the last
 * page and taps back.
 */
package com.coder.kzxt.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.ViewPagePicsNetAct;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** ViewPagePicsNetAct: a topic's pictures, as the class topic screens open them at the tapped one. */
public class NetPicturesTest extends QuestionsTestBase {

	@Test
	public void browsesThePicturesFromTheTappedOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagePicsNetAct.class)
				.putStringArrayListExtra("imgurl", new ArrayList<String>(Arrays.asList("http://media.example/img/t1.png",
						"http://media.example/img/t2.png", "http://media.example/img/t3.png")))
				.putExtra("index", 1);
		ViewPagePicsNetAct pictures = Robolectric.buildActivity(ViewPagePicsNetAct.class, intent).setup().get();
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
		// Index 1 of 3 shows as "2/3" because the counter adds one to the zero-based index.
		assertEquals("2/3", text(pictures.findViewById(android.R.id.content), R.id.title));
		waitUntil("the picture shown", new Condition() {
			@Override
			public boolean holds() {
				// Checks the pager's last child, so the wait ends only once at least one page
				// exists and its image has finished loading.
				return pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null;
			}
		});
		// Jumping to item 2 must update the title to "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", text(pictures.findViewById(android.R.id.content), R.id.title));
		pictures.findViewById(R.id.leftImage).performClick();
		// The left image acts as back: clicking it finishes the activity.
		assertTrue(pictures.isFinishing());
	}
}
