/*
 * Holds a fixed list of channel descriptions and registers each one with the system on Android 8.0
 * (API 26) and later. On older versions createChannels returns without doing anything. The list is
 * filled once in the static initializer. isChannelEnabled reads a channel back from the system and
 * reports whether its importance is above IMPORTANCE_NONE.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.R;

public final class NotificationChannels {

    /**
     * Public and mutable, so any model added before createChannels runs is registered as well.
     */
    public static final ArrayList<ChannelModel> CHANNELS = new ArrayList<>();

    static {
        CHANNELS.add(new ChannelModel("Channel_Id_Cleaner", R.string.cachecleaner, NotificationManager.IMPORTANCE_MAX, Notification.VISIBILITY_PUBLIC, true));
        // VISIBILITY_SECRET overrides the PUBLIC default.
        CHANNELS.add(new ChannelModel("Channel_Id_Tools_Bar", R.string.app_name_cache_cleaner, NotificationManager.IMPORTANCE_MAX, Notification.VISIBILITY_SECRET, false));
        // A null visibility keeps this channel at the PUBLIC default applied in createChannels.
        CHANNELS.add(new ChannelModel("Channel_Id_Uninstall", R.string.cachecleaner, NotificationManager.IMPORTANCE_MAX, null, false));
    }

    public static final void createChannels(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        for (ChannelModel channelModel : CHANNELS) {
            NotificationChannel channel = new NotificationChannel(channelModel.id,
                    context.getString(channelModel.nameRes), channelModel.importance);
            // PUBLIC is the default, and a non-null model visibility replaces it just below.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Vibration is on only for IMPORTANCE_HIGH, and all three listed channels use
            // IMPORTANCE_MAX, so none of them vibrates through this line.
            channel.enableVibration(channelModel.importance == NotificationManager.IMPORTANCE_HIGH);
            Integer num = channelModel.visibility;
            if (num != null) {
                channel.setLockscreenVisibility(num.intValue());
            }
            // Runs after the vibration choice, so forceSilent always wins with no sound and no
            // vibration; of the listed channels only the first sets it.
            if (channelModel.forceSilent) {
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static final boolean isChannelEnabled(Context context, String channelId) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (channelId == null) {
            Intrinsics.checkNotNullParameter(channelId, "channelId");
            throw null;
        }
        // Callers need API 26 or later, where NotificationManager.getNotificationChannel exists.
        NotificationChannel notificationChannel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        // A channel that was never created and one whose importance is NONE both give false.
        return notificationChannel != null && notificationChannel.getImportance() > NotificationManager.IMPORTANCE_NONE;
    }

}
