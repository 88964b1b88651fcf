/*
 * Schedules exact wake-up alarms that broadcast to AlarmaReceiver and mirrors each one as JSON in
 * SharedPreferences, so reprogramarTodasAlReiniciar can register them again later. Alarms are
 * keyed by an int id that serves as the PendingIntent request code and as the cache's "id" field.
 * Scheduling an id again replaces both the system alarm and its cache entry, and cancelling
 * removes both. The cache is one JSON array string under KEY_ALARMAS whose objects hold id,
 * millis, titulo and lugar.
 */
package ar.org.belvenex.agenda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmaNativeManager {

    /**
     * All three cache methods share this file and key; changing either one leaves stored alarms
     * unreachable.
     */
    private static final String PREFS_NAME = "ami_alarmas_guardadas";
    private static final String KEY_ALARMAS = "lista_alarmas_json";

    public static void programarAlarma(Context context, int alarmaId, long triggerAtMillis, String titulo, String lugar) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, AlarmaReceiver.class);
        intent.putExtra("alarma_id", alarmaId);
        intent.putExtra("titulo", titulo);
        intent.putExtra("lugar", lugar);
        // Keeps only hour and minute in the device locale, e.g. 1:05 PM becomes "13:05".
        // AlarmaActivity shows this as "Hora".
        intent.putExtra("fecha", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(triggerAtMillis)));

        // The same context, request code and intent identity return the existing PendingIntent,
        // and FLAG_UPDATE_CURRENT swaps in these new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmaId, intent, 
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle variant lets
        // the alarm fire during Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);

        guardarAlarmaEnCache(context, alarmaId, triggerAtMillis, titulo, lugar);
    }

    public static void cancelarAlarma(Context context, int alarmaId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // PendingIntent matching ignores extras, so a bare intent with the same component and
        // request code finds the one built by programarAlarma.
        Intent intent = new Intent(context, AlarmaReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmaId, intent, 
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        eliminarAlarmaDeCache(context, alarmaId);
    }

    /**
     * Works as an upsert: it copies entries with other ids and then appends the new one. For
     * example, saving id 1 into [{id 1},{id 2}] gives [{id 2},{id 1}]. If the stored JSON fails to
     * parse, the exception is logged and the cache stays unchanged.
     */
    private static void guardarAlarmaEnCache(Context context, int id, long millis, String titulo, String lugar) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_ALARMAS, "[]");
            JSONArray arr = new JSONArray(raw);

            // Buscar si ya existe la alarma con este ID para actualizarla.
            JSONArray nuevoArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.optInt("id") != id) {
                    nuevoArr.put(obj);
                }
            }

            JSONObject nuevo = new JSONObject();
            nuevo.put("id", id);
            nuevo.put("millis", millis);
            nuevo.put("titulo", titulo);
            nuevo.put("lugar", lugar);
            nuevoArr.put(nuevo);

            // apply() commits to memory at once and writes to disk asynchronously.
            prefs.edit().putString(KEY_ALARMAS, nuevoArr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing an id that is not present just rewrites the same array.
     */
    private static void eliminarAlarmaDeCache(Context context, int id) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_ALARMAS, "[]");
            JSONArray arr = new JSONArray(raw);

            JSONArray nuevoArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optInt returns 0 when "id" is missing, so such entries match id 0.
                if (obj.optInt("id") != id) {
                    nuevoArr.put(obj);
                }
            }

            prefs.edit().putString(KEY_ALARMAS, nuevoArr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reschedules only entries whose millis still lies in the future; past entries are skipped but
     * stay in the cache. Each programarAlarma call rewrites that id's entry, which reorders the
     * array but does not grow it.
     */
    public static void reprogramarTodasAlReiniciar(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_ALARMAS, "[]");
            JSONArray arr = new JSONArray(raw);

            long ahora = System.currentTimeMillis();

            // arr was parsed once before the loop, so the cache rewrites made inside it don't
            // affect iteration.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                int id = obj.optInt("id");
                long millis = obj.optLong("millis");
                // org.json drops a key whose value is null, so a null titulo or lugar comes back
                // as an empty string, and AlarmaReceiver then uses its default title.
                String titulo = obj.optString("titulo");
                String lugar = obj.optString("lugar");

                if (millis > ahora) {
                    programarAlarma(context, id, millis, titulo, lugar);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
