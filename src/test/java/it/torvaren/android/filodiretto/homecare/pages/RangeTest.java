/*
 * Checks the range list page against a local HomeCareServer. The saved user's measure list is cut
 * down to its glycemia and weight entries, so the list must show exactly those two rows with their
 * limits. The activity is built only after the trimmed user is saved. The test then selects the
 * range page, waits until its list view exists, and reads each row through the list's adapter.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.StandIn;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.HomeCareServer;

@RunWith(RobolectricTestRunner.class)
public class RangeTest {

	@Test
	public void onlyTheUsersTypesAreListedWithTheirRanges() throws Exception {
		HomeCareServer server = StandIn.startServer();
		StandIn.bindable(NotifierService.class);
		StandIn.bindable(ConnectionCheckService.class);
		// a user with glycemia and weight only: P and S dropped
		JSONObject user = StandIn.saveUser(server, "mario.rossi", "casa2024");
		JSONArray all = user.getJSONArray("misurazioni"), some = new JSONArray();
		// Keeps the entries whose tipomis is contained in "GW", which here means the G and W
		// types.
		for (int i = 0; i < all.length(); i++)
			if ("GW".contains(all.getJSONObject(i).getString("tipomis")))
				some.put(all.getJSONObject(i));
		user.put("misurazioni", some);
		// The trimmed user is saved again before the activity is built, so the page reads the
		// two-type list.
		StandIn.saveUser(user);
		final HomeCare activity = Robolectric.buildActivity(HomeCare.class).setup().get();

		activity.select(Range.ID());
		StandIn.waitFor(() -> activity.findViewById(R.id.LV_range_range) != null);
		// The server is stopped once the list exists; the assertions below only read views that
		// are already built.
		server.stop();

		ListView list = (ListView) activity.findViewById(R.id.LV_range_range);
		assertEquals(2, list.getCount());
		assertEquals("Glicemia", text(list, 0, R.id.TV_listitem_range_monitoraggio));
		assertEquals("Glicemia (mg/dL): 70 - 180", text(list, 0, R.id.TV_listitem_range_range));
		assertEquals("Peso", text(list, 1, R.id.TV_listitem_range_monitoraggio));
		assertEquals("Peso (Kg): 50 - 90", text(list, 1, R.id.TV_listitem_range_range));
	}

	/**
	 * Asks the adapter for a fresh row view instead of a child of the list, so the row need not be
	 * on screen. It then returns the text of the child with the given id.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
