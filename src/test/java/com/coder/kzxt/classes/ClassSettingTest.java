/*
 * Checks the class settings screen as the seeded teacher, opened from class "1"'s page. Saving
 * with an empty name must put an error on the field. A valid save must store the new name, the
 * open join rule and the introduction while keeping the class's year. The class page is then
 * handed the settings screen's result and must show the new name and introduction.
 */
package com.coder.kzxt.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.Class_Setting_Activity;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.Store;

/** The creator's class settings, from the class page. */
public class ClassSettingTest extends ClassesTestBase {

	@Test
	public void theCreatorRenamesTheClassAndLetsAnyoneJoin() {
		logInTeacher();
		Class_Particulars_Activity page = ClassPageTest.open("1");
		View root = page.getWindow().getDecorView();
		waitText(root, R.id.class_name_text, "软件工程1班");
		page.findViewById(R.id.class_setting_tx).performClick();
		Class_Setting_Activity settings = follow(page, Class_Setting_Activity.class);
		final EditText name = (EditText) settings.findViewById(R.id.class_setting_classnametext);
		// The settings are loaded after the screen opens; the name field taking the stored name
		// shows they have arrived.
		waitUntil("the class's settings show", new Condition() {
			@Override
			public boolean holds() {
				return "软件工程1班".equals(name.getText().toString());
			}
		});
		assertEquals("计算机科学与技术", text(settings.getWindow().getDecorView(), R.id.class_setting_classprofessionaltext));
		assertTrue(((RadioButton) settings.findViewById(R.id.settinglimitneed)).isChecked());

		// a class needs a name
		name.setText("");
		// rightText is the save action; with an empty name it stops at the field error, so no
		// toast is awaited here.
		settings.findViewById(R.id.rightText).performClick();
		assertEquals("请输入班级名称", name.getError().toString());

		name.setText("软件工程一班");
		settings.findViewById(R.id.settinglimitallow).performClick();
		((EditText) settings.findViewById(R.id.class_setting_classintroducetext)).setText("欢迎同学们加入");
		settings.findViewById(R.id.rightText).performClick();
		waitToast("操作成功");
		JsonObject c = Store.find("classes", "id", "1");
		assertEquals("软件工程一班", c.get("name").getAsString());
		// Choosing settinglimitallow is what sets joinStatus to "1" in the store.
		assertEquals("1", c.get("joinStatus").getAsString());
		assertEquals("欢迎同学们加入", c.get("about").getAsString());
		// the year the class was set up with stays
		assertEquals("2023", c.get("year").getAsString());

		// back on the class page, which reads the class again
		settings.findViewById(R.id.leftImage).performClick();
		// The class page receives the result of the settings screen it started, with the code that
		// screen set, and then reads the class again.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				shadowOf(settings).getResultCode(), null);
		waitText(root, R.id.class_name_text, "软件工程一班");
		assertEquals("欢迎同学们加入", text(root, R.id.notice_particulars));
		assertNoTokenSentInClear("getClassInfo");
	}
}
