package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReinicioReceiverTest {

    @Test
    public void bootRegistersAgainOnlyFutureCachedAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        long futura = System.currentTimeMillis() + 3_600_000L;
        AlarmaNativeManager.programarAlarma(app, 1, futura, "Dentista", "Consultorio");
        AlarmaNativeManager.programarAlarma(app, 2, System.currentTimeMillis() - 60_000L, "Pasada", "Ayer");

        // A reboot clears AlarmManager but not the cache.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarmas = shadowOf(alarmManager);
        for (ScheduledAlarm alarma : alarmas.getScheduledAlarms()) {
            alarmManager.cancel(alarma.operation);
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarmas.getScheduledAlarms().size());
        ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
        assertEquals(futura, alarma.getTriggerAtMs());
        Intent intent = shadowOf(alarma.operation).getSavedIntent();
        assertEquals(1, intent.getIntExtra("alarma_id", 0));
        assertEquals("Dentista", intent.getStringExtra("titulo"));
        assertEquals("Consultorio", intent.getStringExtra("lugar"));
    }
}
