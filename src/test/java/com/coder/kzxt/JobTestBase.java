package com.coder.kzxt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in backend, freshly seeded for every test; running the main
 * looper while the app's background tasks finish; logging in through LoginActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/** Seeded users (stubs/server/data.json). */
	protected static final String STUDENT = "13800000001", STUDENT_PASSWORD = "student123";
	protected static final String TEACHER = "13800000002", TEACHER_PASSWORD = "teacher123";

	public interface Condition {
		boolean holds();
	}

	@Before
	public void startBackend() throws Exception {
		StandInServer.start();
		// each test starts as a fresh install: the app's cache singleton would keep an earlier test's data
		Field cache = Cache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	@After
	public void stopBackend() {
		// the app's background tasks end within their test, so that none posts into the next one
		ThreadPoolExecutor[] pools = { (ThreadPoolExecutor) Constants.exec,
				(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
		long deadline = System.currentTimeMillis() + 5000;
		for (ThreadPoolExecutor pool : pools) {
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
					&& System.currentTimeMillis() < deadline) {
				settle();
			}
		}
		settle();
		StandInServer.stop();
	}

	/** Fails if one of these endpoints (.../<name>Action) was sent the user's token secret over plain http. */
	protected static void assertNoTokenSentInClear(String... names) {
		for (String name : names) {
			assertFalse(name + " was sent the token in clear", StandInServer.sentInClear(name));
		}
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (fails after 15 s). */
	protected static void waitUntil(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				fail("interrupted waiting for: " + what);
			}
		}
	}

	/** Runs the main looper for a while (background tasks that change nothing a test can wait for). */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Logs in on LoginActivity: picks the role, types the account and password, taps the button. */
	protected static PublicUtils logIn(String account, String password, boolean teacher) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(teacher ? R.id.my_teacher : R.id.my_student).performClick();
		((EditText) login.findViewById(R.id.et_login_email)).setText(account);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		final PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		final String before = pu.getOauth_token();
		login.findViewById(R.id.btn_login_submit).performClick();
		waitUntil("logged in as " + account, new Condition() {
			@Override
			public boolean holds() {
				return pu.getUid() != 0 && !pu.getOauth_token().equals(before);
			}
		});
		return pu;
	}

	protected static PublicUtils logInStudent() {
		return logIn(STUDENT, STUDENT_PASSWORD, false);
	}

	protected static PublicUtils logInTeacher() {
		return logIn(TEACHER, TEACHER_PASSWORD, true);
	}
}
