/*
 * Hands the receiver a push intent with a title and a message directly, without a broadcast. It
 * then checks the resulting notification: its title, its text and that its content intent targets
 * HomeCare.
 */
package it.torvaren.android.filodiretto.homecare.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import it.torvaren.android.filodiretto.homecare.HomeCare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

	@Test
	public void pushedMessageBecomesANotificationOpeningTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Centrale Operativa").putExtra("msg", "Misurare la pressione");

		// The call is direct, so the notification is checked right after onReceive returns, with
		// no looper idling.
		new NotificationReceiver().onReceive(app, push);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Centrale Operativa", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Misurare la pressione", n.extras.getString(Notification.EXTRA_TEXT));
		// The pending intent's saved intent is read through its shadow to get the target class
		// name.
		assertEquals(HomeCare.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
