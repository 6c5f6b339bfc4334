/*
 * Posts a sample notification with a fixed title, short text and a long expanded body, either from
 * a view click or when run directly as a Runnable; both entry points end in run(), which builds a
 * channel from the stored context and component and posts through the system NotificationManager.
 */
package com.dralatix.developer;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.dralatix.core.tools.notification.QMNotificationChannel;
import com.dralatix.nsevents.R;
import com.dralatix.quickstart.configuration.QMComponent;

import java.security.SecureRandom;
import java.util.Random;

public class ShowTestPush implements View.OnClickListener, Runnable {

    /**
     * Source of notification ids; a fresh random id on each call makes each test notification post
     * separately instead of replacing the previous one.
     */
    private final Random mRandom = new SecureRandom();
    private final Context mContext;
    private final QMComponent mComponent;

    ShowTestPush(Context context, QMComponent component) {
        mContext = context;
        mComponent = component;
    }

    @Override
    public void onClick(View view) {
        // Delegates so that clicks and Runnable posting share one code path.
        run();
    }

    @Override
    public void run() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder takes the id of this QMNotificationChannel; on Android 8 and later a
        // notification is shown through the channel it names.
        QMNotificationChannel channel = new QMNotificationChannel(mContext, mComponent);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channel.getId());

        notificationBuilder
                .setContentTitle("Test Push")
                .setContentText("This is a test")
                .setSmallIcon(R.drawable.icon_notification)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("Capicola swine sausage chuck meatloaf pork loin alcatra ball tip pastrami" +
                                " short loin. Ham hock filet mignon pork belly beef, pork loin bacon shoulder" +
                                " t-bone landjaeger tongue. Frankfurter strip steak t-bone picanha, meatball" +
                                " alcatra jerky tri-tip buffalo. Beef doner filet mignon strip steak leberkas" +
                                " jowl buffalo salami fatback meatball sausage capicola corned beef. Boudin" +
                                " hamburger filet mignon, beef ribs biltong pig short ribs. Ham ball tip pancetta" +
                                " ground round fatback. Chicken landjaeger tenderloin, venison sirloin jerky" +
                                " prosciutto short loin pastrami."));

        // Any int, including negative values or zero, is accepted as the id.
        notificationManager.notify(mRandom.nextInt(), notificationBuilder.build());
    }
}
