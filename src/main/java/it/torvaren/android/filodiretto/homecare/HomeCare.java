package it.torvaren.android.filodiretto.homecare;

import android.os.Bundle;

import it.torvaren.android.filodiretto.homecare.pages.Acquisto;
import it.torvaren.android.filodiretto.homecare.pages.Contatti;
import it.torvaren.android.filodiretto.homecare.pages.Device;
import it.torvaren.android.filodiretto.homecare.pages.Info;
import it.torvaren.android.filodiretto.homecare.pages.Login;
import it.torvaren.android.filodiretto.homecare.pages.LoginHelp;
import it.torvaren.android.filodiretto.homecare.pages.LoginSignup;
import it.torvaren.android.filodiretto.homecare.pages.Reserved_Legal;
import it.torvaren.android.filodiretto.homecare.pages.ServerSettings;
import it.torvaren.android.filodiretto.homecare.pages.Services;
import it.torvaren.android.filodiretto.homecare.pages.VideoAssistance;
import it.torvaren.android.filodiretto.homecare.pages.WebPage;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.MenuActionItem;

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
		if (isUserLoggedIn())
			Functions.loadUserTables(this, getUser_2().getMisurazioni());
	}

	@Override
	protected Vector<MenuActionItem> initActions() {
		Vector<MenuActionItem> pages = new Vector<MenuActionItem>();

		// public
		pages.add(new MenuActionItem("LOGIN", true, false, "Accedi", R.drawable.ico_login, Login.class, null));
		pages.add(new MenuActionItem("INFO", true, false, "Informazioni", 0, Info.class, null));
		pages.add(new MenuActionItem("SERVICES", true, false, "Servizi", 0, Services.class, null));
		pages.add(new MenuActionItem("DEVICE", true, false, "Dispositivi", 0, Device.class, null));
		pages.add(new MenuActionItem("ACQUISTO", true, false, "Acquisto", 0, Acquisto.class, null));
		pages.add(new MenuActionItem("CONTATTI", true, false, "Contatti", 0, Contatti.class, null));
		pages.add(new MenuActionItem("HOMECARE", true, false, "Versione", 0, it.torvaren.android.filodiretto.homecare.pages.HomeCare.class, null));

		// reserved
		pages.add(new MenuActionItem("RESERVED_LEGAL", false, true, "Note legali", 0, Reserved_Legal.class, null));

		// linked
		pages.add(new MenuActionItem("LOGINHELP", false, false, "Aiuto accesso", 0, LoginHelp.class, null));
		pages.add(new MenuActionItem("LOGINSIGNUP", false, false, "Credenziali", 0, LoginSignup.class, null));
		pages.add(new MenuActionItem("SERVERSETTINGS", false, false, "Server", 0, ServerSettings.class, null));
		pages.add(new MenuActionItem("WEBPAGE", false, false, "Web", 0, WebPage.class, null));
		pages.add(new MenuActionItem("VIDEOASSISTANCE", false, false, "Video assistenza", 0, VideoAssistance.class, null));

		return pages;
	}
}
