package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import it.torvaren.android.filodiretto.homecare.pages.Info;
import it.torvaren.android.filodiretto.homecare.pages.Intro;
import it.torvaren.android.hkhealth.MenuActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeCareTest {

	@Test
	public void startReachesHomeCareOnItsFirstPage() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeCare.class.getName(), next.getComponent().getClassName());

		HomeCare home = Robolectric.buildActivity(HomeCare.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home) instanceof Intro);
	}

	@Test
	public void drawerEntryOpensItsPage() {
		HomeCare home = Robolectric.buildActivity(HomeCare.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		int info = -1;
		for (int i = 0; i < drawer.getCount(); i++)
			if (((MenuActionItem) drawer.getItemAtPosition(i)).getFragmentClass() == Info.class)
				info = i;
		drawer.performItemClick(null, info, info);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home) instanceof Info);
	}

	private static Fragment shown(HomeCare home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
