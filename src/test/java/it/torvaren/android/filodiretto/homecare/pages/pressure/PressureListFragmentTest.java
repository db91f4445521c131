/*
 * Drives the pressure list page through the rig with two stored readings, one unsent and one
 * already sent, and checks selection, deletion and a resend attempt. Each step taps or clicks and
 * then idles the rig, so the page's work has run before the assertions read views, dialogs, toasts
 * or the database. tearDown stops the rig after each run.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PressureListFragmentTest {

	/**
	 * Hosts the activity, the stored measures and the received sends. The test starts it, and
	 * tearDown stops it.
	 */
	private MeasuresRig rig;

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * Builds the row view from the adapter and passes it to performItemClick with pos as both
	 * position and id, as the list's item listener expects. The idle then lets the selection
	 * update the buttons.
	 */
	private void tapRow(int pos) {
		ListView list = (ListView) rig.view(R.id.LV_press_list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		rig.idle();
	}

	/**
	 * Checks the newest alert dialog's message, then presses its positive button. The idle runs
	 * the resulting delete or send before the caller's checks.
	 */
	private void confirm(int button, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rig.idle();
	}

	@Test
	public void selectedRowsAreDeletedOrLeftForTheNextSending() throws Exception {
		rig = new MeasuresRig().start();
		rig.storePressure("2026/01/10 08:00", "125", "82", "70", null);
		rig.storePressure("2026/01/11 08:00", "150", "95", "80", "2026/01/11 08:01");
		rig.open(PressureListFragment.ID());
		// No row is selected yet, so Delete starts disabled.
		assertFalse(rig.view(R.id.B_press_list_delete).isEnabled());

		// newest first: the sent measure is deleted
		tapRow(0);
		assertTrue(rig.view(R.id.B_press_list_delete).isEnabled());
		rig.click(R.id.B_press_list_delete);
		confirm(DialogInterface.BUTTON_POSITIVE, rig.activity.getString(R.string.delete_confirm));
		// A fresh data source reads the table directly, so this checks storage and not just the
		// list. Only the unsent 125 reading survives.
		List<Pressure> left = new PressureDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL);
		assertEquals(1, left.size());
		assertEquals("125", left.get(0).getValueSist());
		assertEquals(1, ((ListView) rig.view(R.id.LV_press_list)).getAdapter().getCount());
		// Send is disabled after the delete until a row is tapped again.
		assertFalse(rig.view(R.id.B_press_list_send).isEnabled());

		// re-sending leaves it unsent for the background sending
		tapRow(0);
		rig.click(R.id.B_press_list_send);
		confirm(DialogInterface.BUTTON_POSITIVE, rig.activity.getString(R.string.send_confirm));
		assertEquals(rig.activity.getString(R.string.cant_resend), ShadowToast.getTextOfLatestToast());
		// The toast alone doesn't prove nothing was written. The still-null send date shows the
		// row is left for the background sending.
		assertNull(new PressureDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL).get(0).getDateSend());
	}
}
