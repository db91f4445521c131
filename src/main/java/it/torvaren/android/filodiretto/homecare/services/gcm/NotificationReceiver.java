/*
 * Turns incoming Google Cloud Messaging messages into system notifications that open the HomeCare
 * activity. onReceive passes only regular messages with non-empty extras to sendNotification,
 * which reads the title and msg extras and builds a notification with the default notification
 * sound. On Jelly Bean and later the framework builder adds an expanded big-text view; older
 * versions use the support builder without it.
 */
package it.torvaren.android.filodiretto.homecare.services.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.R;

import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		Bundle extras = intent.getExtras();
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			// Other message types, such as deleted-messages or send-error notices, are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
				sendNotification(context, extras);
		}
	}
	
	private void sendNotification(Context ctx, Bundle extras){
        String title = extras.getString("title");
        String msg = extras.getString("msg");
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		Intent intent = new Intent(ctx, HomeCare.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, updated in place; the intent carries no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ctx);
            builder
                    .setStyle(
                            new Notification.BigTextStyle(builder)
                                    .bigText(msg)
                                    .setBigContentTitle(title)
                    );
            builder
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setContentText(msg)
                    .setSound(sound)
                    .setSmallIcon(R.drawable.ic_notif_med24)
                    .setContentIntent(contentIntent);

            NotificationManager nm = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A random id makes each message post a separate notification instead of replacing the
            // previous one.
            int notification_id = new Random().nextInt();
            nm.notify(notification_id, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    ctx);
            builder
                    .setContentTitle(title)
                    .setAutoCancel(false)
                    .setContentText(msg)
                    .setSound(sound)
                    .setSmallIcon(R.drawable.ic_notif_med24)
                    .setContentIntent(contentIntent);

            NotificationManager nm = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            int notification_id = new Random().nextInt();
            nm.notify(notification_id, builder.build());
        }
	}
}
