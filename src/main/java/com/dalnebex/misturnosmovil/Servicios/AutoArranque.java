/*
 * Starts ServicioNotificacionesFiltrado whenever this receiver gets any broadcast it is registered
 * for, whatever the intent's action.
 */
package com.dalnebex.misturnosmovil.Servicios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoArranque extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent startServiceIntent = new Intent(context, ServicioNotificacionesFiltrado.class);
        context.startService(startServiceIntent);
    }
}
