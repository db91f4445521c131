/*
 * Runs the home-care app inside the MainActivity drawer shell. initActions builds the ordered page
 * table the base class works from, and the other overrides tie login state to the background
 * sending of measures and add a help action. On creation with a restored user, the user's tables
 * are loaded and the sending alarm is armed through Functions.setAlarm with that user's
 * credentials; a later setUser with a non-null user arms it again. The help item is inflated here,
 * shown or hidden from the page now shown and the drawer state, and its clicks go to showHelp.
 */
package it.torvaren.android.filodiretto.homecare;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import it.torvaren.android.filodiretto.homecare.pages.Acquisto;
import it.torvaren.android.filodiretto.homecare.pages.Contatti;
import it.torvaren.android.filodiretto.homecare.pages.Device;
import it.torvaren.android.filodiretto.homecare.pages.HomePage;
import it.torvaren.android.filodiretto.homecare.pages.Info;
import it.torvaren.android.filodiretto.homecare.pages.Intro;
import it.torvaren.android.filodiretto.homecare.pages.LatestMeasures;
import it.torvaren.android.filodiretto.homecare.pages.Login;
import it.torvaren.android.filodiretto.homecare.pages.LoginHelp;
import it.torvaren.android.filodiretto.homecare.pages.LoginSignup;
import it.torvaren.android.filodiretto.homecare.pages.MyAccount;
import it.torvaren.android.filodiretto.homecare.pages.Notify;
import it.torvaren.android.filodiretto.homecare.pages.Range;
import it.torvaren.android.filodiretto.homecare.pages.Reserved_Legal;
import it.torvaren.android.filodiretto.homecare.pages.ServerSettings;
import it.torvaren.android.filodiretto.homecare.pages.Services;
import it.torvaren.android.filodiretto.homecare.pages.Subscriptions;
import it.torvaren.android.filodiretto.homecare.pages.VideoAssistance;
import it.torvaren.android.filodiretto.homecare.pages.WebPage;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureMeasureFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxMeasureFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaMeasureFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureDataFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureListFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureChartFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxDataFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxListFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxChartFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightDataFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightListFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightChartFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightMeasureFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaDataFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaListFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaChartFragment;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.MenuActionItem;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.ui.camera.ScanFragment;

import java.util.Vector;

/**
 * The app's activity: the drawer shell of MainActivity with the home-care pages. The drawer lists
 * the public pages while logged out and the reserved ones while logged in, in this order; pages
 * that are neither are reached only through their links.
 */
public class HomeCare extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored user needs the tables that Login loads after a fresh login.
		if (isUserLoggedIn()) {
			Functions.loadUserTables(this, getUser_2().getMisurazioni());
			// Reached only when isUserLoggedIn() is true, which is the precondition startSending
			// relies on, since it reads getUser_2() without a null check.
			startSending();
		}
	}

	/** A fresh login also starts the background sending. */
	@Override
	public void setUser(User user, boolean save) {
		// startSending reads the user back through getUser_2() rather than from the argument, so
		// it is called only after the base class has been given the user.
		super.setUser(user, save);
		// A null user arms nothing here.
		if (user != null)
			startSending();
	}

	/** Starts the background sending of the user's measures kept unsent; it re-arms itself. */
	private void startSending() {
		// Assumes a logged-in user: getUser_2() and its Userinfo are used with no null checks, and
		// both callers reach this only with a user present.
		Userinfo info = getUser_2().getUserinfo();
		// The username and the password kept in Userinfo go with the alarm, and
		// HKApplication.POLLING_INTERVAL is passed as its interval argument; each restart or login
		// passes the three values anew.
		Functions.setAlarm(this, info.getUsername(), info.getUsepwd(), HKApplication.POLLING_INTERVAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflated before the call to the base class, so R.id.action_help is in the menu whenever
		// onPrepareOptionsMenu looks it up; without it findItem would return null and setVisible
		// would throw there.
		getMenuInflater().inflate(R.menu.help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** The help item shows while the page shown has a help and the drawer is closed. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The null check keeps a missing page from throwing and hides the item then; the item
		// shows only when all three conditions hold, so a page with a help still hides it while
		// the drawer holding mDrawerList is open.
		menu.findItem(R.id.action_help).setVisible(currentPage != null && currentPage.hasHelp() && !mDrawerLayout.isDrawerOpen(mDrawerList));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			showHelp();
			// Returning true marks the help click as handled, so the base class never sees it;
			// every other item goes on to super.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Vector<MenuActionItem> initActions() {
		// The second and third arguments choose the group by one pattern throughout: true and
		// false for the public pages, false and true for the reserved ones, false and false for
		// pages reached only through links.
		Vector<MenuActionItem> pages = new Vector<MenuActionItem>();

		// public
		pages.add(new MenuActionItem("INTRO", true, false, "Introduzione", 0, Intro.class, null));
		// LOGIN is the only entry with an icon resource; every other entry passes 0 there, and
		// every entry passes null as its last argument.
		pages.add(new MenuActionItem("LOGIN", true, false, "Accedi", R.drawable.ico_login, Login.class, null));
		pages.add(new MenuActionItem("INFO", true, false, "Informazioni", 0, Info.class, null));
		pages.add(new MenuActionItem("SERVICES", true, false, "Servizi", 0, Services.class, null));
		pages.add(new MenuActionItem("DEVICE", true, false, "Dispositivi", 0, Device.class, null));
		pages.add(new MenuActionItem("ACQUISTO", true, false, "Acquisto", 0, Acquisto.class, null));
		pages.add(new MenuActionItem("CONTATTI", true, false, "Contatti", 0, Contatti.class, null));
		// The page class is written with its full name because the simple name HomeCare inside
		// this file means this activity, not the page in the pages package.
		pages.add(new MenuActionItem("HOMECARE", true, false, "Versione", 0, it.torvaren.android.filodiretto.homecare.pages.HomeCare.class, null));

		// reserved
		pages.add(new MenuActionItem("HOMEPAGE", false, true, "Home", 0, HomePage.class, null));
		pages.add(new MenuActionItem("LATESTMEASURES", false, true, "Ultime misure", 0, LatestMeasures.class, null));
		pages.add(new MenuActionItem("SUBSCRIPTIONS", false, true, "Abbonamenti", 0, Subscriptions.class, null));
		pages.add(new MenuActionItem("RANGE", false, true, "Valori di allarme", 0, Range.class, null));
		pages.add(new MenuActionItem("MYACCOUNT", false, true, "Il mio profilo", 0, MyAccount.class, null));
		pages.add(new MenuActionItem("RESERVED_LEGAL", false, true, "Note legali", 0, Reserved_Legal.class, null));

		// linked
		pages.add(new MenuActionItem("NOTIFY", false, false, "Notifiche", 0, Notify.class, null));
		pages.add(new MenuActionItem("LOGINHELP", false, false, "Aiuto accesso", 0, LoginHelp.class, null));
		pages.add(new MenuActionItem("LOGINSIGNUP", false, false, "Credenziali", 0, LoginSignup.class, null));
		pages.add(new MenuActionItem("SERVERSETTINGS", false, false, "Server", 0, ServerSettings.class, null));
		pages.add(new MenuActionItem("WEBPAGE", false, false, "Web", 0, WebPage.class, null));
		// The first argument is the same text the page's ID() hashes where that code is shown:
		// VideoAssistance.ID() hashes VIDEOASSISTANCE and GlycemiaMeasureFragment.ID() hashes
		// GLYCEMIAMEASURE, so a key renamed here and not in the page would no longer match.
		pages.add(new MenuActionItem("PRESSUREINSTRUMENT", false, false, "Pressione", 0, PressureInstrumentFragment.class, null));
		pages.add(new MenuActionItem("PRESSUREMEASURE", false, false, "Misura pressione", 0, PressureMeasureFragment.class, null));
		pages.add(new MenuActionItem("PRESSUREDATA", false, false, "Pressione: inserimento manuale", 0, PressureDataFragment.class, null));
		pages.add(new MenuActionItem("PRESSURELIST", false, false, "Pressione: elenco misure", 0, PressureListFragment.class, null));
		pages.add(new MenuActionItem("PRESSURERANGE", false, false, "Pressione: soglie", 0, PressureRangeFragment.class, null));
		pages.add(new MenuActionItem("PRESSURECHART", false, false, "Pressione: grafico", 0, PressureChartFragment.class, null));
		pages.add(new MenuActionItem("PULSOXINSTRUMENT", false, false, "Saturimetria", 0, PulsoxInstrumentFragment.class, null));
		pages.add(new MenuActionItem("PULSOXMEASURE", false, false, "Misura saturimetria", 0, PulsoxMeasureFragment.class, null));
		pages.add(new MenuActionItem("PULSOXDATA", false, false, "Saturimetria: inserimento manuale", 0, PulsoxDataFragment.class, null));
		pages.add(new MenuActionItem("PULSOXLIST", false, false, "Saturimetria: elenco misure", 0, PulsoxListFragment.class, null));
		pages.add(new MenuActionItem("PULSOXRANGE", false, false, "Saturimetria: soglie", 0, PulsoxRangeFragment.class, null));
		pages.add(new MenuActionItem("PULSOXCHART", false, false, "Saturimetria: grafico", 0, PulsoxChartFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTINSTRUMENT", false, false, "Peso", 0, WeightInstrumentFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTMEASURE", false, false, "Misura peso", 0, WeightMeasureFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTDATA", false, false, "Peso: inserimento manuale", 0, WeightDataFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTLIST", false, false, "Peso: elenco misure", 0, WeightListFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTRANGE", false, false, "Peso: soglie", 0, WeightRangeFragment.class, null));
		pages.add(new MenuActionItem("WEIGHTCHART", false, false, "Peso: grafico", 0, WeightChartFragment.class, null));
		// The glycemia pages link to each other: GlycemiaMeasureFragment goes back to
		// GLYCEMIAINSTRUMENT, opens SCAN for the strip code and hands its reading to GLYCEMIADATA.
		pages.add(new MenuActionItem("GLYCEMIAINSTRUMENT", false, false, "Glicemia", 0, GlycemiaInstrumentFragment.class, null));
		pages.add(new MenuActionItem("GLYCEMIAMEASURE", false, false, "Misura glicemia", 0, GlycemiaMeasureFragment.class, null));
		pages.add(new MenuActionItem("GLYCEMIADATA", false, false, "Glicemia: inserimento manuale", 0, GlycemiaDataFragment.class, null));
		pages.add(new MenuActionItem("GLYCEMIALIST", false, false, "Glicemia: elenco misure", 0, GlycemiaListFragment.class, null));
		pages.add(new MenuActionItem("GLYCEMIARANGE", false, false, "Glicemia: soglie", 0, GlycemiaRangeFragment.class, null));
		pages.add(new MenuActionItem("GLYCEMIACHART", false, false, "Glicemia: grafico", 0, GlycemiaChartFragment.class, null));
		// SCAN is the camera page from the hkhealth package; GlycemiaMeasureFragment opens it with
		// its own ID as CALLBACK.
		pages.add(new MenuActionItem("SCAN", false, false, "Scansione codice", 0, ScanFragment.class, null));
		pages.add(new MenuActionItem("VIDEOASSISTANCE", false, false, "Video assistenza", 0, VideoAssistance.class, null));

		return pages;
	}
}
