/*
 * Shows a full-screen alarm screen over the lock screen and loops the default alarm sound plus a
 * vibration pattern until the user taps one of three buttons. Every button first stops sound and
 * vibration and cancels the matching notification. The extras "alarma_id", "titulo", "lugar" and
 * "fecha" come from AlarmaReceiver's intent, and the id links this screen to both the notification
 * it cancels and the snooze it reschedules through AlarmaNativeManager. mediaPlayer and vibrator
 * are shared between the start and stop methods, and onDestroy stops them again so leaving the
 * screen any other way also silences it.
 */
package ar.org.belvenex.agenda;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AlarmaActivity extends AppCompatActivity {

    /**
     * Created in iniciarSonidoYVibracion and set back to null after release, so detenerSonido can
     * run more than once without touching a released player.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Doubles as the notification id and the PendingIntent request code, so cancel and snooze act
     * on the same alarm.
     */
    private int alarmaId = 0;
    private String titulo = "";
    private String lugar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 27 and up uses the activity methods; older versions fall back to window flags that
        // also dismiss the keyguard and keep the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.activity_alarma);

        // Falls back to 0 when the extra is missing.
        alarmaId = getIntent().getIntExtra("alarma_id", 0);
        titulo = getIntent().getStringExtra("titulo");
        lugar = getIntent().getStringExtra("lugar");
        // Despite its key, "fecha" carries only the HH:mm time formatted when the alarm was
        // scheduled.
        String hora = getIntent().getStringExtra("fecha");

        TextView txtTit = findViewById(R.id.txtAlarmaTitulo);
        TextView txtHora = findViewById(R.id.txtAlarmaHora);
        TextView txtLugar = findViewById(R.id.txtAlarmaLugar);
        Button btnDetener = findViewById(R.id.btnDetenerAlarma);
        Button btnPosponer = findViewById(R.id.btnPosponerAlarma);
        Button btnAbrir = findViewById(R.id.btnAbrirAgenda);

        // When an extra is null or empty, the view keeps whatever text the layout gives it.
        if (titulo != null) txtTit.setText(titulo);
        if (hora != null && !hora.isEmpty()) txtHora.setText("Hora: " + hora);
        if (lugar != null && !lugar.isEmpty()) txtLugar.setText("📍 " + lugar);

        iniciarSonidoYVibracion();

        btnDetener.setOnClickListener(v -> {
            detenerSonido();
            cancelarNotificacion();
            finish();
        });

        // Snooze reschedules under the same id, so the existing PendingIntent and cache entry are
        // replaced rather than duplicated. 5 * 60 * 1000L is 300000 ms, five minutes after the
        // tap.
        btnPosponer.setOnClickListener(v -> {
            detenerSonido();
            cancelarNotificacion();
            long nuevoTiempo = System.currentTimeMillis() + (5 * 60 * 1000L);
            AlarmaNativeManager.programarAlarma(this, alarmaId, nuevoTiempo, titulo, lugar);
            finish();
        });

        btnAbrir.setOnClickListener(v -> {
            detenerSonido();
            cancelarNotificacion();
            Intent mainIntent = new Intent(this, MainActivity.class);
            // NEW_TASK together with SINGLE_TOP reuses a MainActivity already on top instead of
            // stacking another one.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
            finish();
        });
    }

    private void iniciarSonidoYVibracion() {
        try {
            Uri alarmaUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Falls back to the ringtone when no default alarm sound is set.
            if (alarmaUri == null) {
                alarmaUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }

            // Any exception during player setup is caught and logged; vibration still starts
            // because it has its own try block.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, alarmaUri);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mediaPlayer.setLooping(true);
            // prepare() blocks until the player is ready, so start() can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // Times in ms: wait 0, vibrate 800, pause 400, vibrate 800, pause 400, vibrate
                // 1000. Repeat index 0 loops the whole 3400 ms cycle until cancel() is called.
                long[] patron = {0, 800, 400, 800, 400, 1000};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(patron, 0));
                } else {
                    vibrator.vibrate(patron, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void detenerSonido() {
        try {
            if (mediaPlayer != null) {
                // stop() runs only while playing, but release() runs either way to free the
                // player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {}
        
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Uses alarmaId as the notification id, the same id AlarmaReceiver passes to notify.
     */
    private void cancelarNotificacion() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(alarmaId);
        }
    }

    /**
     * Covers exits that don't go through a button. Repeated calls do nothing harmful because
     * detenerSonido nulls the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        detenerSonido();
    }
}
