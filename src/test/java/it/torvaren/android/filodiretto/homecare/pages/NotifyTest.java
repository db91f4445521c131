package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.StandIn;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.HomeCareServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	private HomeCareServer server;
	private NotifierService notifier;
	private ActivityController<HomeCare> controller;
	private HomeCare activity;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		notifier = StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
		StandIn.saveUser(server, "mario.rossi", "casa2024");
		// The controller is kept so a test can pause and resume the same activity.
		controller = Robolectric.buildActivity(HomeCare.class).setup();
		activity = controller.get();
		StandIn.waitFor(() -> activity.findViewById(R.id.TV_homepage_notify) != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TextView badge() {
		return (TextView) activity.findViewById(R.id.TV_homepage_notify);
	}

	@Test
	public void serverNoticesAreCountedAndListedNewestFirst() throws Exception {
		// the home page started the notifier with the user's credentials
		notifier.onStartCommand(StandIn.startedWithArgs(NotifierService.class), 0, 1);
		StandIn.waitFor(() -> "2".equals(badge().getText().toString()));

		badge().performClick();
		StandIn.waitFor(() -> activity.findViewById(R.id.LV_notify_messaggi) != null);
		ListView list = (ListView) activity.findViewById(R.id.LV_notify_messaggi);
		// The list holds the same two notices as the badge, and position 0 must hold notice 102.
		assertEquals(2, list.getCount());
		NotifyResult first = (NotifyResult) list.getItemAtPosition(0);
		assertEquals("102", first.getIdnotify());
		// getView builds the row so the date can be read as shown, with date and time on separate
		// lines.
		TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TV_listitem_notify_data);
		assertEquals("11/03/2024\n16:05", date.getText().toString());
	}

	@Test
	public void noticesAlreadyStoredLeaveTheBadgeOff() throws Exception {
		android.content.Intent start = StandIn.startedWithArgs(NotifierService.class);
		// The same intent is reused, with start id 2 on the second run, so both runs fetch the
		// same notices from the server.
		notifier.onStartCommand(start, 0, 1);
		StandIn.waitFor(() -> "2".equals(badge().getText().toString()));

		// the same two notices again: none is new
		notifier.onStartCommand(start, 0, 2);
		StandIn.waitFor(() -> "0".equals(badge().getText().toString()));
	}

	@Test
	public void theNotifierRunsAgainAfterPauseAndResume() throws Exception {
		// This drains the start made at build time from the recorded queue, so the next
		// startedWithArgs returns the start made on resume.
		StandIn.startedWithArgs(NotifierService.class); // the start made when the page was built
		controller.pause().resume();

		// resuming starts the notifier again and listens to it
		notifier.onStartCommand(StandIn.startedWithArgs(NotifierService.class), 0, 1);
		StandIn.waitFor(() -> "2".equals(badge().getText().toString()));
	}
}
