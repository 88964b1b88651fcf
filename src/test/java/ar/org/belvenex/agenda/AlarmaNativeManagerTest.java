package ar.org.belvenex.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmaNativeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("ami_alarmas_guardadas", Context.MODE_PRIVATE);
    private final long futura = System.currentTimeMillis() + 3_600_000L;

    @Test
    public void repeatedIdReplacesItsCachedEntryAndAlarm() throws Exception {
        AlarmaNativeManager.programarAlarma(app, 7, futura, "Dentista", "Consultorio");
        AlarmaNativeManager.programarAlarma(app, 8, futura, "Reunión", "Oficina");
        AlarmaNativeManager.programarAlarma(app, 7, futura + 60_000L, "Dentista (cambio)", null);

        JSONArray cache = new JSONArray(prefs.getString("lista_alarmas_json", "[]"));
        assertEquals(2, cache.length());
        assertEquals(8, cache.getJSONObject(0).getInt("id"));
        assertEquals(7, cache.getJSONObject(1).getInt("id"));
        assertEquals("Dentista (cambio)", cache.getJSONObject(1).getString("titulo"));
        assertEquals(futura + 60_000L, cache.getJSONObject(1).getLong("millis"));
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void cacheThatIsNotJsonIsLeftAsItIs() {
        prefs.edit().putString("lista_alarmas_json", "no es json").commit();

        AlarmaNativeManager.programarAlarma(app, 7, futura, "Dentista", "Consultorio");
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        AlarmaNativeManager.cancelarAlarma(app, 7);
        AlarmaNativeManager.reprogramarTodasAlReiniciar(app);

        assertEquals("no es json", prefs.getString("lista_alarmas_json", "[]"));
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
