package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmaReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notificaciones =
            shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void dueAlarmPostsFullScreenNotificationAndOpensAlarmaActivityWithItsTime() {
        Calendar cuando = Calendar.getInstance();
        cuando.add(Calendar.DAY_OF_MONTH, 1);
        cuando.set(Calendar.HOUR_OF_DAY, 14);
        cuando.set(Calendar.MINUTE, 35);
        new WebAppInterface(app).programarAlarma(7, cuando.getTimeInMillis(), "Dentista", "Consultorio");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
        alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                app.getSystemService(NotificationManager.class)
                        .getNotificationChannel(AlarmaReceiver.CANAL_ID).getImportance());
        Notification notificacion = notificaciones.getNotification(7);
        assertTrue((notificacion.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(notificacion.fullScreenIntent);
        assertEquals("Lugar: Consultorio", shadowOf(notificacion).getContentText());

        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmaActivity.class.getName(), abierta.getComponent().getClassName());
        AlarmaActivity pantalla = Robolectric.buildActivity(AlarmaActivity.class, abierta).setup().get();
        assertEquals("Dentista", ((TextView) pantalla.findViewById(R.id.txtAlarmaTitulo)).getText().toString());
        assertEquals("Hora: 14:35", ((TextView) pantalla.findViewById(R.id.txtAlarmaHora)).getText().toString());
        assertEquals("📍 Consultorio", ((TextView) pantalla.findViewById(R.id.txtAlarmaLugar)).getText().toString());
    }

    @Test
    public void emptyTitleBecomesCitaDeAgenda() {
        Intent intent = new Intent(app, AlarmaReceiver.class).putExtra("alarma_id", 3).putExtra("titulo", "");
        new AlarmaReceiver().onReceive(app, intent);

        assertEquals("🔔 ¡Alarma: Cita de Agenda!", shadowOf(notificaciones.getNotification(3)).getContentTitle());
        assertEquals("Cita de Agenda", shadowOf(app).getNextStartedActivity().getStringExtra("titulo"));
    }
}
