package com.draritra.android.zbm.chsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.db.DAO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server on the port the app's strings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected static StubServer server;

	/** Starts the server on the port of the app's APP_SERVER_LOC once per class, then resets its state. */
	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.APP_SERVER_LOC)).getPort());
		}
		server.reset();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Logs the seeded factory in on the server and stores its token, as LoginJob does. */
	protected static String loginAs(String phone) {
		String token = server.state().login(phone);
		DAO.writeSP(RuntimeEnvironment.getApplication(), "TOKEN", token);
		return token;
	}

	/** Spoils the stored token, so the server refuses the next request as it refuses an expired session. */
	protected static void expire() {
		DAO.writeSP(RuntimeEnvironment.getApplication(), "TOKEN", "expired");
	}

	/** The number of live threads running code of that class or its inner classes, two seconds on (a poll's time to end). */
	protected static int threads(Class<?> type) throws InterruptedException {
		Thread.sleep(2000);
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				if (element.getClassName().startsWith(type.getName())) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the activity the given one started last, with its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return start(type, next);
	}

	/** Lets every job thread finish and the main looper run what they posted, until all is quiet. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement element : entry.getValue()) {
				String name = element.getClassName();
				if (name.startsWith("com.draritra.android.zbm.chsh.job.") || name.endsWith(".HttpClientPart")) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row at position, with the list laid out tall enough to hold it. */
	protected static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/** Waits, as a user looks on, for the list's picture thread to replace the image's placeholder; true when it did. */
	protected static boolean pictureArrives(ImageView picture) {
		Drawable placeholder = picture.getDrawable();
		for (long end = System.currentTimeMillis() + 10000; picture.getDrawable() == placeholder && System.currentTimeMillis() < end;) {
			settle();
		}
		return picture.getDrawable() != placeholder;
	}

	/** The view of the activity's fragment of that type, a screen's own pages included (tabs share their ids). */
	protected static View page(FragmentActivity activity, Class<? extends Fragment> type) {
		View view = page(activity.getSupportFragmentManager().getFragments(), type);
		if (view == null) {
			throw new AssertionError(type.getSimpleName() + " not shown");
		}
		return view;
	}

	private static View page(java.util.List<Fragment> fragments, Class<? extends Fragment> type) {
		for (Fragment f : fragments) {
			View view = type.isInstance(f) ? f.getView() : f.isAdded() ? page(f.getChildFragmentManager().getFragments(), type) : null;
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** The message of the latest dialog. */
	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK on the latest dialog and lets what it starts finish. */
	protected static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A slow finger drag of dy pixels down (up when negative) from the middle of the view. */
	protected static void drag(View view, int dy) {
		swipe(view, dy);
		settle();
	}

	/** A drag, as drag does, with the replies it asks for left unread. */
	protected static void swipe(View view, int dy) {
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 1000, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Scrolls the list from its top to its last row as a finger would, and lets the page it asks for arrive. */
	protected static void scrollToEnd(View list) {
		RecyclerView r = (RecyclerView) list;
		r.scrollToPosition(0);
		r.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		r.smoothScrollToPosition(r.getAdapter().getItemCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
	}
}
