/*
 * Handles the broadcast from a scheduled alarm. It wakes the screen, posts a high-importance
 * ongoing notification whose full-screen and tap intents open AlarmaActivity, and also tries to
 * start that activity directly. The alarm id travels as an extra, the PendingIntent request code
 * and the notification id, so AlarmaActivity can cancel this exact notification. On API 26 and up
 * the channel must exist before notify, and the wake lock lasts only for the span of onReceive.
 */
package ar.org.belvenex.agenda;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

public class AlarmaReceiver extends BroadcastReceiver {

    /**
     * Once a channel exists, its sound and importance can't be changed, so new channel settings
     * take effect only under a new id.
     */
    public static final String CANAL_ID = "canal_alarmas_ami_v1";

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmaId = intent.getIntExtra("alarma_id", 0);
        String titulo = intent.getStringExtra("titulo");
        String lugar = intent.getStringExtra("lugar");
        String fecha = intent.getStringExtra("fecha");

        // A missing or empty title becomes a fixed default.
        if (titulo == null || titulo.isEmpty()) {
            titulo = "Cita de Agenda";
        }

        // 1. Adquirir WakeLock para encender la pantalla de inmediato
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (powerManager != null) {
            // Brightens the screen, wakes it on acquire, and keeps it on briefly after release.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE,
                    "AgendaAMI:AlarmaWakeLock");
            // The 15000 ms timeout frees the lock even if the release at the end is never reached.
            wakeLock.acquire(15000); // 15 segundos como máximo
        }

        // 2. Preparar el Intent que abrirá la AlarmaActivity
        Intent alarmaIntent = new Intent(context, AlarmaActivity.class);
        alarmaIntent.putExtra("alarma_id", alarmaId);
        alarmaIntent.putExtra("titulo", titulo);
        alarmaIntent.putExtra("lugar", lugar);
        alarmaIntent.putExtra("fecha", fecha);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP reuses an
        // existing AlarmaActivity and removes activities above it.
        alarmaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code alarmaId keeps each alarm's PendingIntent separate, and FLAG_UPDATE_CURRENT
        // refreshes its extras when the same id fires again.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, alarmaId, alarmaIntent, 
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // 3. Crear Canal de Notificación de importancia alta
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Uri sonidoAlarma = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Falls back to the notification sound when no default alarm sound is set.
        if (sonidoAlarma == null) {
            sonidoAlarma = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Channels exist only on API 26 and up; older versions rely on the builder's priority
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel canal = new NotificationChannel(
                    CANAL_ID,
                    "Alarmas de Agenda AMI",
                    NotificationManager.IMPORTANCE_HIGH
            );
            canal.setDescription("Alertas sonoras y visuales para citas programadas");
            canal.enableLights(true);
            canal.enableVibration(true);
            // Uses the same pattern that AlarmaActivity loops.
            canal.setVibrationPattern(new long[]{0, 800, 400, 800, 400, 1000});
            
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            canal.setSound(sonidoAlarma, audioAttributes);
            canal.setBypassDnd(true);
            notificationManager.createNotificationChannel(canal);
        }

        // 4. Construir la Notificación de prioridad máxima
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CANAL_ID)
                .setSmallIcon(R.drawable.ic_stat_alarm)
                .setContentTitle("🔔 ¡Alarma: " + titulo + "!")
                .setContentText(lugar != null && !lugar.isEmpty() ? "Lugar: " + lugar : "Cita programada")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setContentIntent(fullScreenPendingIntent);

        // Posting under alarmaId lets AlarmaActivity.cancelarNotificacion remove it. Because it is
        // ongoing and not auto-cancelled, it stays until that cancel runs.
        if (notificationManager != null) {
            notificationManager.notify(alarmaId, builder.build());
        }

        // 5. Intentar abrir directamente la AlarmaActivity
        try {
            // If the direct start fails, the exception is logged and the notification's
            // full-screen intent remains the way to open the screen.
            context.startActivity(alarmaIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 6. Liberar el WakeLock
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                // The isHeld check skips a lock whose timeout already expired, and the catch
                // absorbs any other release error.
                wakeLock.release();
            } catch (Exception ignored) {}
        }
    }
}
