package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebAppInterface bridge = new WebAppInterface(app);
    private final ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));

    private JSONArray cache() throws Exception {
        return new JSONArray(app.getSharedPreferences("ami_alarmas_guardadas", Context.MODE_PRIVATE)
                .getString("lista_alarmas_json", "[]"));
    }

    @Test
    public void programarAlarmaSetsExactAlarmForReceiverAndCachesIt() throws Exception {
        long cuando = System.currentTimeMillis() + 3_600_000L;
        bridge.programarAlarma(7, cuando, "Dentista", "Consultorio");
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarma.getType());
        assertEquals(cuando, alarma.getTriggerAtMs());
        assertTrue(alarma.isAllowWhileIdle());
        Intent intent = shadowOf(alarma.operation).getSavedIntent();
        assertEquals(AlarmaReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("alarma_id", 0));
        assertEquals("Dentista", intent.getStringExtra("titulo"));
        assertEquals("Consultorio", intent.getStringExtra("lugar"));

        assertEquals(1, cache().length());
        assertEquals(7, cache().getJSONObject(0).getInt("id"));
        assertEquals(cuando, cache().getJSONObject(0).getLong("millis"));
    }

    @Test
    public void cancelarAlarmaRemovesAlarmAndCacheEntry() throws Exception {
        bridge.programarAlarma(7, System.currentTimeMillis() + 3_600_000L, "Dentista", "Consultorio");
        bridge.cancelarAlarma(7);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarmas.getScheduledAlarms().isEmpty());
        assertEquals(0, cache().length());
    }

    @Test
    public void probarAlarmaInmediataShowsToastAndSetsAlarm99999InThreeSeconds() {
        long antes = System.currentTimeMillis();
        bridge.probarAlarmaInmediata();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("🔔 Alarma de prueba"));
        ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
        assertEquals(99999, shadowOf(alarma.operation).getSavedIntent().getIntExtra("alarma_id", 0));
        assertTrue(Math.abs(alarma.getTriggerAtMs() - (antes + 3000)) < 1000);
    }

    @Test
    public void mostrarToastShowsTextAndEsAppNativaAnswersTrue() {
        bridge.mostrarToast("Cita guardada");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cita guardada", ShadowToast.getTextOfLatestToast());
        assertTrue(bridge.esAppNativa());
    }
}
