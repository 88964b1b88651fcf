package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers alarm 7 to AlarmaReceiver and opens the AlarmaActivity that it starts. */
    private AlarmaActivity pantallaDeAlarma() {
        new AlarmaReceiver().onReceive(app, new Intent(app, AlarmaReceiver.class)
                .putExtra("alarma_id", 7).putExtra("titulo", "Dentista").putExtra("lugar", "Consultorio"));
        Intent abierta = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmaActivity.class, abierta).setup().get();
    }

    @Test
    public void detenerCancelsNotificationAndFinishes() {
        AlarmaActivity pantalla = pantallaDeAlarma();
        pantalla.findViewById(R.id.btnDetenerAlarma).performClick();

        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void posponerSetsSameAlarmFiveMinutesAhead() {
        AlarmaActivity pantalla = pantallaDeAlarma();
        long antes = System.currentTimeMillis();
        pantalla.findViewById(R.id.btnPosponerAlarma).performClick();

        ScheduledAlarm alarma = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Intent intent = shadowOf(alarma.operation).getSavedIntent();
        assertEquals(7, intent.getIntExtra("alarma_id", 0));
        assertEquals("Dentista", intent.getStringExtra("titulo"));
        assertEquals("Consultorio", intent.getStringExtra("lugar"));
        assertTrue(Math.abs(alarma.getTriggerAtMs() - (antes + 300_000L)) < 1000);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void abrirAgendaOpensMainActivity() {
        AlarmaActivity pantalla = pantallaDeAlarma();
        pantalla.findViewById(R.id.btnAbrirAgenda).performClick();

        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierta.getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }
}
