/*
 * A background service that loads the saved notifications, turnos and user from the app's files
 * directory, then runs an endless Busqueda task. Every two minutes the task fetches notifications
 * for usr through NotificacionBLL and merges them into listaNotificaciones by codigo. It raises a
 * system notification for each recent one, sorts and saves the list, then sets tipoUpdate and
 * publishes progress. That progress reaches the UI thread, where the handler passes the list to
 * whichever window registered itself in the static listener fields. onDestroy stops the loop by
 * cancelling the task and raising stopAsynk.
 */
package com.dalnebex.misturnosmovil.Servicios;

import BDInterna.NotificacionBD;
import BDInterna.TurnoBD;
import BDInterna.UsuarioBD;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import bussines.Propiedades;

import com.dalnebex.misturnosmovil.R;
import com.dalnebex.misturnosmovil.VentanaInformes;
import com.dalnebex.misturnosmovil.VentanaNotificaciones;
import com.dalnebex.misturnosmovil.VentanaTurnos;
import com.dalnebex.misturnosmovil.bussines.Global;

import entidad.Notificacion;
import entidad.Persona;
import entidad.Turno;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import negocio.NotificacionBLL;

public class ServicioNotificacionesFiltrado extends Service
{

    private Busqueda busquedaNotificaciones;
    /**
     * Written on the main thread by pararEnvio and read by the loop in doInBackground; volatile
     * makes the change visible to the background thread.
     */
    private volatile boolean stopAsynk = false;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch the
     * registered windows.
     */
    private Handler handler;
    private ArrayList<Turno> listaTurnos;
    private ArrayList<Notificacion> listaNotificaciones;
    public static Persona usr;
    /**
     * Selects which listener the handler feeds: 2 for notifications, 1 for turnos. Starts at -1,
     * which matches neither.
     */
    private int tipoUpdate = -1;
    /**
     * Static so that windows can register through the setters below without binding to the
     * service; each stays null until its window calls its setter.
     */
    public static VentanaTurnos UPDATE_LISTENER_Turnos;
    public static VentanaNotificaciones UPDATE_LISTENER_Notificaciones;
    public static VentanaInformes UPDATE_LISTENER_Informes;

    public static void setUpdateListenerNotificaciones(VentanaNotificaciones callback)
    {
        UPDATE_LISTENER_Notificaciones = callback;
    }

    public static void setUpdateListenerTurnos(VentanaTurnos callback)
    {
        UPDATE_LISTENER_Turnos = callback;
    }

    public static void setUpdateListenerInformes(VentanaInformes callback)
    {
        UPDATE_LISTENER_Informes = callback;
    }

    public static boolean primerInicio;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Ignores msg.what and routes on tipoUpdate, which the background task sets just before
        // publishing progress.
        handler = new Handler() {
            public void handleMessage(Message msg) {

                // 2 = notificaciones, 1 = turnos
                if(UPDATE_LISTENER_Notificaciones != null && tipoUpdate == 2)
                    UPDATE_LISTENER_Notificaciones.actualizarResumen(listaNotificaciones);

                // tipoUpdate is only set to 2 in this class, so this branch runs only if something
                // else sets it to 1.
                if(UPDATE_LISTENER_Turnos != null  && tipoUpdate == 1)
                    UPDATE_LISTENER_Turnos.actualizarResumen(listaTurnos);

                if(UPDATE_LISTENER_Informes != null)
                {
                   if(tipoUpdate == 1){}
                }

            }
        };

        System.out.println("PRIMER INICIOOOO ES IGUAL AAA: "+primerInicio);

        cargaInicial();
    }

    /**
     * Must run before iniciarEnvio, because the background loop reads listaNotificaciones and usr
     * as soon as it starts.
     */
    private void cargaInicial()
    {
        listaNotificaciones = NotificacionBD.leerArchivo(getFilesDir());
        // A missing or unreadable file gives null, so an empty list takes its place and the merge
        // loops can iterate without a null check.
        if(listaNotificaciones == null) listaNotificaciones = new ArrayList<>();

        listaTurnos = TurnoBD.leerArchivo(getFilesDir());
        if(listaTurnos == null) listaTurnos = new ArrayList<>();

        // Unlike the lists, usr is not replaced when the read gives null; it is passed as is to
        // the fetch and to notification intents.
        usr = UsuarioBD.leerArchivo(getFilesDir());

        cargarPropiedades();
        iniciarEnvio();
    }

    //region METODOS QUE INICIAN EL SERVICIO
        private void cargarPropiedades()
        {
            Propiedades.sistema = Global.getSistema(this);
            try
            {
                // If the clienteId resource is not a valid integer, the stack trace is printed and
                // Propiedades.clienteId keeps its previous value.
                Propiedades.clienteId = Integer.parseInt(getResources().getString(R.string.clienteId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    //endregion

    //region METODOD QUE VUELVEN A HABILITAR EL SERVICIO
        private void actualizarResumen()
        { if(handler != null) handler.sendEmptyMessage(0); }

        @Override
        public void onDestroy()
        {
            // Cancels the loop before the service is torn down.
            pararEnvio();
            super.onDestroy();
        }

        private void iniciarEnvio()
        {
            try
            {
                // comienza la tarea en background
                System.out.println("INICIANDO BUSQUEDA NOTIFICACIONESS ");
                // A new task is created only when none exists or the current one was cancelled, so
                // a second call cannot start a second loop.
                if (busquedaNotificaciones == null || busquedaNotificaciones.isCancelled())
                {
                    System.out.println("LO INICIALIZO LA BUSQUEDA");
                    busquedaNotificaciones = new Busqueda();
                    startMyTask(busquedaNotificaciones);
                }
                else System.out.println("NOOO INICIALIZO LA BUSQUEDA");
            }
            catch(Exception ex){}

        }

        private void pararEnvio(){
            try
            {
                System.out.println("PARANDOOO BUSQUEDAAA");
                if (busquedaNotificaciones != null){
                    System.out.println("PARAR busquedaNotificaciones");
                    // cancel(true) interrupts the worker thread, so a pending Thread.sleep throws
                    // and lands in the catch in doInBackground.
                    busquedaNotificaciones.cancel(true);
                    busquedaNotificaciones = null;
                    // The loop exits only at the stopAsynk check after a call to
                    // servicioNotificaciones, so after an interrupted sleep it finishes one more
                    // fetch pass before breaking.
                    stopAsynk = true;
                }
            }catch (Exception ex){ ex.printStackTrace();}
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void startMyTask(AsyncTask<Void, Void, Void> asyncTask) {
            // From HONEYCOMB on, plain execute() runs tasks one at a time, so this endless loop
            // would hold up every other AsyncTask; the thread pool executor gives it its own
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                System.out.println("EJECUTANDO ASYNK POOL Busqueda");
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                System.out.println("EJECUTANDO ASYNK Busqueda");
                asyncTask.execute();
            }
        }
    //endregion

    private void actualizarNotificacion(Notificacion notif)
    {
        boolean actualizado = false;

        // Linear search by codigo. A match is removed if flagged for deletion or otherwise
        // replaced in place; for example, with codes [5,7], an update for 7 replaces index 1 and
        // code 9 is appended.
        for(int i=0;i<listaNotificaciones.size();i++)
        {
            if(listaNotificaciones.get(i).getCodigo() == notif.getCodigo())
            {
                if(notif.isDebeEliminarse())
                {
                    listaNotificaciones.remove(i);
                    System.out.println("ELIMINACION NOTIFICACIONN: "+notif.getCodigo());
                }
                else
                {
                    listaNotificaciones.set(i,notif);
                    System.out.println("Actualizacion NOTIFICACIONN: "+notif.getCodigo());
                }

                actualizado = true;
                break;
            }
        }

        // An unmatched item is appended even when isDebeEliminarse is true.
        if(!actualizado)
        {
            listaNotificaciones.add(notif);
            System.out.println("NUEVAA NOTIFICACIONN: "+notif.getCodigo());
        }

    }

    //region METODOS PARA NOTIFICACIONES
    private void mostrarNotificacion(String titulo,Turno turnoNotif)
    {
        // Drops the title when the turno's date is already past, so no notification is shown for
        // past turnos.
        if(titulo != null && turnoNotif != null && turnoNotif.getDateFecha() != null && turnoNotif.getDateFecha().getTime() < System.currentTimeMillis())
            titulo = null;

        if(titulo != null)
        {
            // For example, the text becomes "Dia <formatted date>. " followed by the prestador's
            // name when one is set.
            String texto = "Dia " + turnoNotif.obtenerFechaFormateada() + ". ";
            if(turnoNotif.getPrestador() != null) texto = texto+turnoNotif.getPrestador().nombre();
            displayNotification(titulo,texto,VentanaTurnos.class,ServicioNotificacionesFiltrado.usr);
        }
    }

    protected void displayNotification(String titulo, String texto,Class clase,Persona persona) {

        Intent i = new Intent(this, clase);
        // The target activity receives the user under the extra key "DatosUsuario".
        i.putExtra("DatosUsuario", persona);
        // The id depends only on the target window, so a new notification of the same kind
        // replaces the one already shown.
        int codigo = VentanaNotificaciones.NOTIFICATION_ID;

        if(clase.equals(VentanaTurnos.class))
            codigo = VentanaTurnos.NOTIFICATION_ID;

        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        Notification notification  = notificationBuilder.
                setContentIntent(intent).
                setContentTitle(titulo).
                setContentText(texto).
                setSmallIcon(R.mipmap.logoturnero).
                setVibrate(new long[] {100,250,100,500}).
                build();
        notificationManager.notify(codigo, notification);
    }
    //endregion

    //region TASK ASYNCTASKASAS - BUSQUEDA DE NOTIFICACIONES Y TURNOOOOOOOOOOOO
    class Busqueda extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
        }

        @Override
        protected Void doInBackground(Void... urls)
        {
            // Runs until the stopAsynk break. Each pass fetches, then sleeps 120000 ms, which is 2
            // minutes.
            while (true)
            {
                try
                {
                    System.out.println("Inicio Corrida Servicioo");
                    servicioNotificaciones();
                    if(stopAsynk) break;

                    long tiempoEspera = 120000L;
                    System.out.println("Thread sleep for "+tiempoEspera+" ms");
                    Thread.sleep(tiempoEspera);
                }
                catch (Exception ex)
                {
                    // Any failure in a pass is printed and followed by the same 2 minute wait
                    // before retrying. If that wait is itself interrupted, the loop retries at
                    // once.
                    try
                    {
                        ex.printStackTrace();

                        long tiempoEspera = 120000L;
                        System.out.println("Thread sleep for "+tiempoEspera+" ms" +
                                " cause of ERROR: " + ex.getMessage());
                        Thread.sleep(tiempoEspera);
                    }
                    catch (Exception exe) { exe.printStackTrace();}
                }
            }
            // Reached only after the stopAsynk break.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {
            super.onProgressUpdate(progress);
            // onProgressUpdate runs on the UI thread, so the handler message is sent from there
            // after publishProgress in the background.
            actualizarResumen();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(result);
        }

        //region SERVICIO CONECTIVIDADDDD INTERNETTTTTTT - NOTIFICACIONES Y TURNOS
        private void servicioNotificaciones()
        {
            System.out.println("servicioNotificacionessss ");
            // Receives the current list along with usr. Nothing below runs when the result is null
            // or empty, so in that case no file is written and no window is updated.
            ArrayList<Notificacion> notificaciones = NotificacionBLL.traerNotificacionesFiltrado(usr, listaNotificaciones);
            if(notificaciones != null && notificaciones.size() > 0)
            {
                for(int i=0;i<notificaciones.size();i++)
                {
                    actualizarNotificacion(notificaciones.get(i));
                    // 60000 * 60 * 24 = 86,400,000 ms, which is 24 hours and fits in an int. Only
                    // notifications sent within the last day raise a system notification; older
                    // ones are just stored. A deletion (which may come with only its codigo) raises none.
                    if(!notificaciones.get(i).isDebeEliminarse() && System.currentTimeMillis() - notificaciones.get(i).getDateFechaEnvio().getTime() < 60000 * 60 * 24)
                    {
                        System.out.println("Notificacionnn!! "+i+" : "+notificaciones.get(i).getDateFechaEnvio() + " VS " + new Date(System.currentTimeMillis()));
                        // Opens VentanaNotificaciones with the notification's subject as title and
                        // its message as text.
                        displayNotification(notificaciones.get(i).getAsunto(),notificaciones.get(i).getMensaje(),VentanaNotificaciones.class,usr);
                    }
                }

                // orden descendente por fecha de envio
                Collections.sort(listaNotificaciones, new Comparator<Notificacion>() {
                    // Inverts compareTo to get newest first; for example, an item sent on a later
                    // day returns -1 against an earlier one and sorts ahead of it. A null element
                    // compares equal to anything.
                    @Override
                    public int compare(Notificacion o1, Notificacion o2)
                    {
                        if(o1 != null && o2 != null)
                        {
                            int comparacion = o1.getDateFechaEnvio().compareTo(o2.getDateFechaEnvio());
                            if(comparacion > 0 ) return -1;
                            else if(comparacion < 0) return 1;
                            else return 0;
                        }
                        else return 0;
                    }
                });

                // Persists the merged and sorted list so that cargaInicial reloads it the next
                // time the service is created.
                NotificacionBD.grabarArchivo(getFilesDir(),listaNotificaciones);
                // Set before publishProgress so the handler routes the update to the notifications
                // window.
                tipoUpdate = 2;
                publishProgress();
            }
        }

        private void servicioTurnos()
        {
            System.out.println("======================SERVICIO TURNOOSSSS================ ");

            // Only logs a counter fixed at 0; no turno list is read or changed here.
            int turnosProvisorio = 0;

            System.out.println("turnosProvisorio: "+turnosProvisorio);

            System.out.println("**************SERVICIO TURNOS**************");
        }

        /**
         * Merges one turno into listaTurnos by codigo, with the same rules as
         * actualizarNotificacion, and returns the title for a notification.
         */
        private String actualizarTurno(Turno turno)
        {
            String mensaje = null;
            boolean actualizado = false;

            for(int j=0;j<listaTurnos.size();j++)
            {
                if(listaTurnos.get(j).getCodigo() == turno.getCodigo())
                {
                    actualizado = true;

                    if(turno.isDebeEliminarse())
                    {
                        listaTurnos.remove(j);
                        System.out.println("ELIMINACION TURNOOOOOO: "+turno.getCodigo());
                    }
                    else
                    {
                        listaTurnos.set(j,turno);
                        System.out.println("Actualizacion TURNOOOOOO: "+turno.getCodigo());
                    }

                    break;
                }
            }

            // Returns "Nuevo turno" for an appended turno, "Actualizacion de turno" for a replaced
            // one, and null for a deletion. For example, with codes [3,4], an update for 4 gives
            // "Actualizacion de turno", 8 gives "Nuevo turno", and a deletion of 3 gives null.
            if(!actualizado)
            {
                listaTurnos.add(turno);
                System.out.println("NUEVOO TURNOOOOOO: "+turno.getCodigo());
                mensaje = "Nuevo turno";
            }
            else
            {
                if(!turno.isDebeEliminarse())
                    mensaje = "Actualizacion de turno";
            }

            return mensaje;
        }
        //endregion

    }
    //endregion

}
