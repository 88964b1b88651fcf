package ar.org.belvenex.agenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Started by the system after boot (BOOT_COMPLETED). A reboot clears AlarmManager, so this
 * registers again the alarms that AlarmaNativeManager keeps.
 */
public class ReinicioReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmaNativeManager.reprogramarTodasAlReiniciar(context);
    }
}
