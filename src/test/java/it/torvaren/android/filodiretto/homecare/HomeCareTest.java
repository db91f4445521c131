/*
 * Robolectric tests of the HomeCare activity. The splash screen hands on to it after its delay,
 * and it opens on the Intro page. A drawer entry opens its own page, and the action bar's help
 * item opens the help for the page shown. Pages are read as the fragment in frame_container, and
 * the help item is found by its Italian label in the window's view tree.
 */
package it.torvaren.android.filodiretto.homecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.pages.Info;
import it.torvaren.android.filodiretto.homecare.pages.Intro;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureDataFragment;
import it.torvaren.android.hkhealth.MenuActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeCareTest {

	@Test
	public void startReachesHomeCareOnItsFirstPage() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Runs the main looper three seconds ahead so the splash's delayed start of the next
		// activity takes place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeCare.class.getName(), next.getComponent().getClassName());

		// Built with the splash's intent, as the app would start it.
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
		// Finds the drawer position of the Info entry by its fragment class.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((MenuActionItem) drawer.getItemAtPosition(i)).getFragmentClass() == Info.class)
				info = i;
		drawer.performItemClick(null, info, info);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home) instanceof Info);
	}

	@Test
	public void helpItemOpensTheHelpOfThePageShown() throws Exception {
		MeasuresRig rig = new MeasuresRig().start();
		try {
			assertHelp(rig, "Home", "help-homepage");
			rig.open(PressureDataFragment.ID());
			assertHelp(rig, "Pressione: inserimento manuale", "help-manual");
			rig.open(Info.ID());
			// Info has no help, so its action bar shows no help item.
			assertNull("no help, no item", helpItem(rig.activity.getWindow().getDecorView()));
		} finally {
			rig.stop();
		}
	}

	/** Taps the action bar's help item and checks the dialog it opens and the asset it loads. */
	private static void assertHelp(MeasuresRig rig, String title, String asset) throws Exception {
		View item = helpItem(rig.activity.getWindow().getDecorView());
		assertNotNull(title + " shows the help item", item);
		item.performClick();
		rig.idle();
		Dialog help = ShadowDialog.getLatestDialog();
		// The dialog shows the page title and loads that page's help asset.
		assertEquals(title, ((TextView) help.findViewById(R.id.TV_help)).getText().toString());
		assertEquals("file:///android_asset/" + asset + ".html", shadowOf((WebView) help.findViewById(R.id.WV_help)).getLastLoadedUrl());
		// Opening the asset throws if the HTML file is missing from the assets.
		rig.activity.getAssets().open(asset + ".html").close();
		help.dismiss();
	}

	/**
	 * Depth-first search for the first shown TextView labelled Aiuto; returns null if none is
	 * found.
	 */
	private static View helpItem(View v) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals("Aiuto") && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = helpItem(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static Fragment shown(HomeCare home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
