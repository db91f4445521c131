/*
 * Covers manual pressure entry on PressureDataFragment through MeasuresRig. A valid entry is
 * stored, sent as a P measure with MAN as its instrument, and listed. A reply that is not the
 * server's, a reply without its result, or an offline device each leave the record stored with no
 * send date. The last test walks the entry checks in order: the alarm-threshold confirmation, a
 * diastolic above the systolic, an erased value, and a time later than now.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PressureDataFragmentTest {

	private MeasuresRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new MeasuresRig().start();
		rig.open(PressureDataFragment.ID());
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * Every pressure record of the rig's user, read back from the local database.
	 */
	private List<Pressure> stored() {
		return new PressureDataSource(rig.activity).getAllRecords(MeasuresRig.EMAIL);
	}

	@Test
	public void pressureEnteredByHandIsSavedSentAndListed() throws Exception {
		rig.type(R.id.TV_press_sist, "130");
		rig.type(R.id.TV_press_diast, "85");
		rig.type(R.id.TV_press_freq, "72");
		rig.click(R.id.B_press_send);
		// Waits for the record to be stored before reading what the rig received.
		rig.await(() -> !stored().isEmpty());

		JSONObject sent = rig.received.get(0);
		assertEquals("P", sent.getString("type_parametro"));
		assertEquals("130", sent.getJSONObject("dett").getJSONObject("press").getString("sistolica"));
		assertEquals("MAN", sent.getJSONObject("MisuraGen").getString("strumento"));
		Pressure p = stored().get(0);
		assertEquals("85", p.getValueDiast());
		// The send date is set only when the server's answer is accepted, as its absence in the
		// next tests shows.
		assertNotNull(p.getDateSend());
		assertTrue(rig.dialogText().startsWith("MISURAZIONE SALVATA"));
		assertEquals(1, ((ListView) rig.view(R.id.LV_press_list)).getAdapter().getCount());
	}

	@Test
	public void aReplyThatIsNotTheServersKeepsThePressureUnsent() throws Exception {
		// An empty JSON object is not taken as the server's answer. The pressure stays unsent, and
		// exactly one request has gone out by the time of the check.
		rig.reply = "{}";
		rig.type(R.id.TV_press_sist, "120");
		rig.type(R.id.TV_press_diast, "80");
		rig.click(R.id.B_press_send);
		rig.await(() -> !stored().isEmpty());
		assertNull(stored().get(0).getDateSend());
		assertEquals(1, rig.received.size());
	}

	@Test
	public void anAcceptanceWithoutItsResultKeepsThePressureUnsent() throws Exception {
		// The reply carries only cErr and ErrMsg, and the record still ends up with no send date.
		rig.reply = "{\"d\":{\"cErr\":0,\"ErrMsg\":\"\"}}";
		rig.type(R.id.TV_press_sist, "120");
		rig.type(R.id.TV_press_diast, "80");
		rig.click(R.id.B_press_send);
		rig.await(() -> !stored().isEmpty());
		assertEquals(1, stored().size());
		assertNull(stored().get(0).getDateSend());
	}

	@Test
	public void offlineThePressureIsKeptUnsent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) rig.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network keeps the send from happening. The checks follow the click with no
		// wait, since no request goes out.
		shadowOf(cm).setActiveNetworkInfo(null);
		rig.type(R.id.TV_press_sist, "120");
		rig.type(R.id.TV_press_diast, "80");
		rig.click(R.id.B_press_send);

		assertEquals(1, stored().size());
		assertNull(stored().get(0).getDateSend());
		assertTrue(rig.received.isEmpty());
		assertTrue(rig.dialogText().startsWith("MISURAZIONE SALVATA"));
		View row = ((ListView) rig.view(R.id.LV_press_list)).getAdapter().getView(0, null, (ListView) rig.view(R.id.LV_press_list));
		// The row's sent icon stays INVISIBLE for a record with no send date.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.IV_press_list_sent).getVisibility());
	}

	@Test
	public void entryRules() throws Exception {
		// over the user's alarm threshold: asked to confirm; declining reopens the numpad
		rig.type(R.id.TV_press_sist, "150");
		// 150 is above the threshold of 140.0 named in the message, so a confirmation dialog
		// opens.
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Valore impostato superiore alla soglia di allarme (140.0)\nConfermi il valore impostato?",
				shadowOf(check).getMessage().toString());
		check.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		rig.idle();
		// Each < deletes one character on the numpad, so three of them clear 150 before 120 is
		// typed.
		rig.keys("<<<120");
		assertEquals("120", rig.text(R.id.TV_press_sist));

		// the diastolic must stay below the systolic: the value just typed is cleared
		rig.type(R.id.TV_press_diast, "125");
		// A diastolic of 125 against a systolic of 120 shows dias_error, clears the diastolic
		// field and keeps sending disabled.
		assertEquals(rig.activity.getString(R.string.dias_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", rig.text(R.id.TV_press_diast));
		assertTrue(!rig.view(R.id.B_press_send).isEnabled());

		// a value erased on the numpad disables sending, and is caught when sending anyway
		rig.type(R.id.TV_press_diast, "80");
		rig.type(R.id.TV_press_sist, "<<<");
		assertTrue(!rig.view(R.id.B_press_send).isEnabled());
		rig.click(R.id.B_press_send);
		assertEquals("Occorre inserire tutti i valori", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());

		// no time later than now today
		String time = rig.text(R.id.ET_main_press_time);
		rig.click(R.id.ET_main_press_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 23:59 is later than now for almost the whole day, so the choice is refused and the field
		// keeps its earlier text.
		picker.updateTime(23, 59);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Non consentito selezionare data/ora futura", ShadowToast.getTextOfLatestToast());
		assertEquals(time, rig.text(R.id.ET_main_press_time));
	}
}
