package it.torvaren.android.filodiretto.homecare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.pages.Login;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;
import it.torvaren.android.hkhealth.MenuActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as Android starts its launcher: SplashScreen, its delay, then the activity it
 * opens. Prints the page that shows and saves target/screen.png. Run: mvn -B test -Dtest=StartApp
 * With -Dlogin=USER -Dpassword=PW it then logs in on the Login page, as a user would, and prints
 * the page it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		// the splash delay, then the re-login of a saved user, answered by the server if one runs
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(20);
		}
		System.out.println("SplashScreen started: " + next);
		// the home page's background services, bound as Android binds them
		NotifierService notifier = StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
		HomeCare home = Robolectric.buildActivity(HomeCare.class, next).setup().get();
		idle(20);
		System.out.println("Activity: " + home.getClass().getName());
		print(home);
		String login = System.getProperty("login");
		if (login != null) {
			home.select(Login.ID());
			idle(20);
			((EditText) home.findViewById(R.id.ET_login_id)).setText(login);
			((EditText) home.findViewById(R.id.ET_login_pw)).setText(System.getProperty("password", ""));
			home.findViewById(R.id.B_login).performClick();
			idle(100);
			// the notices' service, started by the home page as Android starts it
			notifier.onStartCommand(StandIn.startedWithArgs(NotifierService.class), 0, 1);
			idle(50);
			System.out.println("Logged in as " + login + ":");
			print(home);
		}
	}

	private static void idle(int times) throws InterruptedException {
		// the main looper, while the answers of a server arrive on other threads
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void print(HomeCare home) throws Exception {
		// The host runs no page slide, so the pages that left stay drawn over the one shown: the
		// screen is drawn without them.
		Field leaving = ViewGroup.class.getDeclaredField("mDisappearingChildren");
		leaving.setAccessible(true);
		leaving.set(home.findViewById(R.id.frame_container), null);
		View decor = home.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		System.out.println("Title: " + home.getActionBar().getTitle());
		printTexts(home.findViewById(R.id.frame_container), "  ");
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		System.out.println("Drawer:");
		for (int i = 0; i < drawer.getCount(); i++)
			System.out.println("  " + ((MenuActionItem) drawer.getItemAtPosition(i)).getMenuText());
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/screen.png");
	}

	private static void printTexts(View v, String indent) {
		if (v == null || !v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i), indent);
	}
}
