package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.StandIn;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.HomeCareServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	private HomeCareServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		// The binders must be registered before the activity is built, because the page binds
		// these services while it starts.
		StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void expiredSubscriptionDisablesItsMeasureButton() throws Exception {
		// glycemia expired in 2020, the other three run to 2099
		StandIn.saveUser(server, "mario.rossi", "casa2024");
		final HomeCare activity = Robolectric.buildActivity(HomeCare.class).setup().get();
		// The page is filled after work on other threads, so the test waits for the glycemia
		// button before reading any button state.
		StandIn.waitFor(() -> activity.findViewById(R.id.B_homepage_glycemia) != null);

		assertFalse(activity.findViewById(R.id.B_homepage_glycemia).isEnabled());
		assertTrue(activity.findViewById(R.id.B_homepage_pressure).isEnabled());
		assertTrue(activity.findViewById(R.id.B_homepage_weight).isEnabled());
		assertTrue(activity.findViewById(R.id.B_homepage_pulsox).isEnabled());
		// the video assistance credits of the user (3 + 1) come from the /video service
		StandIn.waitFor(() -> "4".equals(((TextView) activity.findViewById(R.id.TV_homepage_numvideoassistance)).getText().toString()));
	}
}
