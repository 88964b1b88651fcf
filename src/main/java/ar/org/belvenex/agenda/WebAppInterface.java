/*
 * Exposes native alarm scheduling and toasts to JavaScript running in a WebView.
 * JavaScript-interface calls arrive off the UI thread, so every method except esAppNativa posts
 * its work to the main looper with a fresh Handler. Each posted task then calls
 * AlarmaNativeManager or Toast using the stored context.
 */
package ar.org.belvenex.agenda;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    private final Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    /**
     * The id is what cancelarAlarma later takes to cancel this same alarm.
     */
    @JavascriptInterface
    public void programarAlarma(int id, long timestampMillis, String titulo, String lugar) {
        // Ejecutar en el hilo principal
        new Handler(Looper.getMainLooper()).post(() -> {
            AlarmaNativeManager.programarAlarma(context, id, timestampMillis, titulo, lugar);
        });
    }

    @JavascriptInterface
    public void cancelarAlarma(int id) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AlarmaNativeManager.cancelarAlarma(context, id);
        });
    }

    @JavascriptInterface
    public void probarAlarmaInmediata() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, "🔔 Alarma de prueba programada para dentro de 3 segundos...", Toast.LENGTH_SHORT).show();
            
            // Programar alarma para 3 segundos a partir de ahora (para prueba instantánea)
            long disparoEn3Segundos = System.currentTimeMillis() + 3000;
            // Fires at the current time plus 3000 ms: a call at 10,000 ms schedules 13,000 ms,
            // always under the fixed id 99999.
            AlarmaNativeManager.programarAlarma(
                    context,
                    99999, // Un ID temporal en alto
                    disparoEn3Segundos,
                    "Prueba de Alarma Nativa",
                    "Dispositivo Móvil Android"
            );
        });
    }

    @JavascriptInterface
    public void mostrarToast(String mensaje) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Returns true at once without posting to the main thread, so page scripts get the answer
     * synchronously.
     */
    @JavascriptInterface
    public boolean esAppNativa() {
        return true;
    }
}
