/*
 * Home screen shown after login. It reads the logged-in Persona and a first-start flag from the
 * intent extras and starts the notification service, handing it the flag through a static field.
 * It then fills the toolbar and the user's name, recommends a password change, starts ads, checks
 * connectivity in the background and starts update handling. Menu items and layout click handlers
 * open other screens, passing usr as "DatosUsuario", and several of them are blocked first by the
 * mandatory password rule. Results from the password and add-turno screens come back through
 * onActivityResult, while logging out empties every local store and stops both services.
 */
package com.dalnebex.misturnosmovil;

import BDInterna.ArchivoBD;
import BDInterna.NotificacionBD;
import BDInterna.PrestadorBD;
import BDInterna.SucursalBD;
import BDInterna.TurnoBD;
import BDInterna.UsuarioBD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.ArgenAd.ServicioAdView;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Servicios.ServicioNotificacionesFiltrado;
import com.dalnebex.misturnosmovil.bussines.Global;
import com.dalnebex.misturnosmovil.bussines.ManejoActualizacionApp;
import com.dalnebex.misturnosmovil.bussines.VerificacionInternet;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Persona;
import entidad.Turno;

import java.util.ArrayList;

public class Principal extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which screen returned.
     */
    private static final int RESULT_CAMBIAR_CONTRASEÑA = 501;
    private static final int RESULT_AGREGAR_TURNO = 502 ;
    /**
     * Copied into ServicioNotificacionesFiltrado.primerInicio by iniciarServicio.
     */
    private boolean primerInicio;

    Persona usr;
    Toolbar toolbar;

    /**
     * Stays null until iniciarPublicidad finds and casts the ad view.
     */
    private com.dalnebex.misturnosmovil.ArgenAd.AdView mAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        FirebaseAnalytics.getInstance(this);

        // Both extras must be present, since the Bundle is used directly and the boolean cast
        // unboxes the value.
        Bundle bundle = getIntent().getExtras();
        usr = (Persona) bundle.get("DatosUsuario");
        primerInicio = (boolean) bundle.get("PrimerInicio");
        // Runs after primerInicio is read, because iniciarServicio copies it into the service's
        // static field before starting it.
        iniciarServicio();

        // Needs usr already set, since it shows the name and compares username with password.
        inicializarComponentes();

        iniciarServicioPublicidad();

        // Hides the offline panel, checks connectivity off the UI thread, and shows the panel
        // again only if there is no connection.
        new VerificarInternet().execute();


        ManejoActualizacionApp manejoActualizacionApp = new ManejoActualizacionApp(this);

        manejoActualizacionApp.iniciar();
    }

    private void inicializarToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializarComponentes() {
        inicializarToolbar();

        TextView txtNombre = (TextView)findViewById(R.id.txtNombre);

        // The name is shown only for a non-null user; otherwise the view keeps its layout text.
        if(usr != null){
            txtNombre.setText(usr.getNombre());
        }

        verificarCambioContraseñaVoluntario();
    }

    // Recomienda cambiar la contraseña si coincide con el nombre de usuario
    private void verificarCambioContraseñaVoluntario() {
        // Concatenating with "" turns a null username into the text "null". After trimming, the
        // comparison ignores case, so " Juan " and "juan" count as equal.
        String nombre = "" + usr.getUsr().getNombreUsuario();
        String contraseña = usr.getUsr().getContraseña();

        nombre =  nombre.trim();
        contraseña = contraseña.trim();

        // Only a recommendation: when the change is mandatory, each gated option checks it instead
        // through verificarCambioContraseña.
        if(!Global.isCambioContraseñaObligatorio(this)){
            if(nombre.equalsIgnoreCase(contraseña)) {
                showDialogCambioContraseña("Cambio Contraseña Recomendado","Por Razones de seguridad, le recomendamos tener una contraseña diferente a la contraseña por defecto");
            }
        }
    }

    /**
     * Returns true only if the view cast and loadAd finish without throwing; any exception, such
     * as a missing view or a wrong view type, gives false, and the ad service is then not started.
     */
    private boolean iniciarPublicidad() {
        try{
            mAdView = (com.dalnebex.misturnosmovil.ArgenAd.AdView) findViewById(R.id.adView);
            mAdView.loadAd();
            return true;
        } catch (Exception ex){
            return false;
        }
    }

    private void cerrarSesion(){
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Cerrar Sesion");
        dialogo1.setMessage("¿Esta seguro que desea Cerrar la Sesion?");
        // Not cancelable, so the dialog closes only through its two buttons.
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // Each local store is overwritten with an empty Persona or an empty list, so no
                // session data is left for the next login.
                UsuarioBD.grabarArchivo(getFilesDir(), new Persona());
                TurnoBD.grabarArchivo(getFilesDir(), new ArrayList<Turno>());
                NotificacionBD.grabarArchivo(getFilesDir(), new ArrayList<>());
                ArchivoBD.grabarArchivo(getFilesDir(), new ArrayList<>());
                SucursalBD.grabarArchivo(getFilesDir(), new ArrayList<>());
                PrestadorBD.grabarArchivo(getFilesDir(), new ArrayList<>());

                // Both services are stopped before returning to login, and finish() removes this
                // screen from the back stack.
                pararServicio();
                pararServicioPublicidad();

                Intent intent = new Intent(Principal.this, LoginPaciente.class);
                Principal.this.startActivity(intent);
                Principal.this.finish();
            }
        });

        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });

        dialogo1.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent intent;
        // Handled items return true; any other id falls through to the superclass.
        switch(id) {
            case R.id.desconectar:
                cerrarSesion();
                return true;
            case R.id.recuperarContraseña:
                recuperarContrasena();
                return true;

            case R.id.cambiarContraseña:
                intent = new Intent(this,CambiarContrasena.class);
                intent.putExtra("DatosUsuario", usr);
                // Started for a result so that the updated user comes back through
                // onActivityResult.
                startActivityForResult(intent,RESULT_CAMBIAR_CONTRASEÑA);
                return true;


            case R.id.enviarSugerencias:
                intent = new Intent(this, NuevaSugerencia.class);
                intent.putExtra("DatosUsuario", usr);
                startActivity(intent);

                return true;

            case R.id.quienessomos:
                // The view argument is unused by quienesSomos, so null is passed.
                quienesSomos(null);
                return true;

            case R.id.acercaDe:
                intent = new Intent(this, AcercaDe.class);
                startActivity(intent);
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    public void recuperarContrasena(){
        Intent intent = new Intent(this, TipoRecuperacionContrasena.class);
        startActivity(intent);
    }

    private void iniciarServicio() {
        // A static field shared with the service, set before startService so that the service can
        // read it when it starts.
        ServicioNotificacionesFiltrado.primerInicio = primerInicio;
        Intent intent = new Intent(this, ServicioNotificacionesFiltrado.class);
        startService(intent);
    }

    private void pararServicio() {
        Intent intent = new Intent(this, ServicioNotificacionesFiltrado.class);
        stopService(intent);
    }

    private void iniciarServicioPublicidad() {
        // Ads start only when both usr and its account object exist; otherwise the method only
        // logs. It also runs on every onResume, so loadAd and startService are repeated each time
        // the screen returns.
        if(usr != null && usr.getUsr() != null) {
            System.out.println("PUBLICIDADD Usuariooo: " + usr.getUsr().getCodigo() + ". Nom: " + usr.getUsr().getNombreUsuario());
            if(iniciarPublicidad()){
                Intent intent = new Intent(this, ServicioAdView.class);
                startService(intent);
            }
        } else{
            System.out.println("PROBLEMA AL INICIARR PUBLICIDADD: usr: " + usr);
            if(usr != null && usr.getUsr() != null){
                System.out.println("EL USUARIOO PUBLICIDADD ES: " + usr.getUsr());
            }
        }
    }

    private void pararServicioPublicidad() {
        Intent intent = new Intent(this, ServicioAdView.class);
        stopService(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Clears every notification this app has posted each time the screen comes to the
        // foreground; exceptions are printed and ignored.
        try {
            // create the object
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // cancel all
            nMgr.cancelAll();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        iniciarServicioPublicidad();


        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
        System.out.println("ONNNN RESUMEEEEE");
    }

    @Override
    protected void onPause() {
        super.onPause();


        System.out.println("ONNNN PAUSEEEEE");
        System.out.println("ONNNN PAUSEEEEE");
        System.out.println("ONNNN PAUSEEEEE");
        System.out.println("ONNNN PAUSEEEEE");
        System.out.println("ONNNN PAUSEEEEE");
        System.out.println("ONNNN PAUSEEEEE");

    }

    /**
     * Plays R.anim.alpha_animation on whichever view is passed in.
     */
    public void executeAlphaAnimation (View v)
    {
        //load the animation
        Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);

        //apply it to the view
        v.startAnimation(animAlpha);
    }
    public void listaTurnos(View view){
        System.out.println("ON CLICK LISTA TURNOSS: ");

        // Opens the screen only when the mandatory password rule does not block it.
        if(verificarCambioContraseña()){
            Intent intent = new Intent(this, VentanaTurnos.class);
            intent.putExtra("DatosUsuario", usr);
            startActivity(intent);
        }
    }

    public void listaInformes(View view){
        System.out.println("ON CLICK LISTA INFORMES: ");

        if(verificarCambioContraseña()){
            Intent intent = new Intent(this, VentanaInformes.class);
            intent.putExtra("DatosUsuario", usr);
            startActivity(intent);
        }
    }

    public void agregarTurnoGenerico(View view){
        System.out.println("ON CLICK AGREGARR TURNOSS: ");


        if(verificarCambioContraseña()){
            Intent intent = new Intent(this, AgregarTurnoGenerico.class);
            intent.putExtra("DatosUsuario", usr);
            // Both add-turno entry points share RESULT_AGREGAR_TURNO, so a turno returned by
            // either one is handled the same way.
            startActivityForResult(intent,RESULT_AGREGAR_TURNO);
        }
    }

    public void agregarTurnoGenericoSeleccionModalidad(View view){
        System.out.println("ON CLICK AGREGARR TURNOSS: ");


        if(verificarCambioContraseña()){
            Intent intent = new Intent(this, AgregarTurnoSeleccionModalidad.class);
            intent.putExtra("DatosUsuario", usr);
            startActivityForResult(intent,RESULT_AGREGAR_TURNO);
        }
    }

    /**
     * Messages, prestadores and clinics open without the password check.
     */
    public void listaMensajes(View view){
        System.out.println("ON CLICK LISTA MENSAJESS: ");

        Intent intent = new Intent(this, VentanaNotificaciones.class);
        intent.putExtra("DatosUsuario", usr);
        startActivity(intent);
    }

    public void listaPrestadores(View view){
        System.out.println("ON CLICK LISTA PRESTADORESS: ");

        Intent intent = new Intent(this, VentanaPrestadores.class);
        intent.putExtra("DatosUsuario", usr);
        startActivity(intent);
    }

    public void listaClinicas(View view){
        System.out.println("ON CLICK LISTA Clinicass: ");

        Intent intent = new Intent(this, ClinicasWizzard.class);
        intent.putExtra("DatosUsuario", usr);
        // The wizard is configured with all clients (soloPacientes false), the resource title and
        // filtrarPorEstudio 0.
        intent.putExtra("soloPacientes",false);
        intent.putExtra("tituloActivity",nombreListaClinicas());
        intent.putExtra("filtrarPorEstudio",0);
        startActivity(intent);
    }

    public void quienesSomos(View view){
        System.out.println("ON CLICK LISTA Clinicass: ");

        Intent intent = new Intent(this, QuienesSomos.class);
        intent.putExtra("DatosUsuario", usr);
        intent.putExtra("soloPacientes",false);
        startActivity(intent);
    }

    /**
     * Opens the same screen as quienesSomos, but usaUrl2 appends an extra query parameter to the
     * loaded page and titulo replaces the toolbar title.
     */
    public void test(View view){
        System.out.println("ON CLICK LISTA Clinicass: ");

        Intent intent = new Intent(this, QuienesSomos.class);
        intent.putExtra("DatosUsuario", usr);
        intent.putExtra("soloPacientes",false);
        intent.putExtra("usaUrl2",true);
        intent.putExtra("titulo","Tests");
        startActivity(intent);
    }

    public String nombreListaClinicas(){
        // The fallback text is returned if the resource lookup throws.
        String nombre = "Clinicas Asociadas";
        try {
            nombre = getResources().getString(R.string.nombreListaClinicas);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return nombre;
    }

    public void seleccionTurno(View view){
        System.out.println("ON CLICK seleccionTurno: ");

        if(verificarCambioContraseña()) {
            Intent intent = new Intent(this, SeleccionTurno.class);
            intent.putExtra("DatosUsuario", usr);
            startActivity(intent);
        }
    }

    // Bloquea la opcion si el cambio es obligatorio y la contraseña coincide con el nombre de usuario
    private boolean verificarCambioContraseña() {
        // Uses the same null-to-"null", trim and case-insensitive comparison as
        // verificarCambioContraseñaVoluntario.
        String nombre = "" + usr.getUsr().getNombreUsuario();
        String contraseña = usr.getUsr().getContraseña();

        nombre =  nombre.trim();
        contraseña = contraseña.trim();

        // Returns false only when the change is mandatory and the name equals the password;
        // callers then skip opening the screen.
        if(Global.isCambioContraseñaObligatorio(this)){
            if(nombre.equalsIgnoreCase(contraseña)){
                showDialogCambioContraseña("Cambio Contraseña Obligatorio","Por Razones de seguridad, para ingresar a esta opcion debe tener una contraseña diferente a la contraseña por defecto");
                return false;
            }
            return true;
        }
        return true;
    }

    private void showDialogCambioContraseña(String titulo, String mensaje) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titulo);
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        // The positive button opens the password change for a result; Cancelar just closes the
        // dialog, leaving a mandatory block in place.
        dialog.setPositiveButton("Cambiar Contraseña", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Principal.this,CambiarContrasena.class);
                intent.putExtra("DatosUsuario", usr);
                startActivityForResult(intent,RESULT_CAMBIAR_CONTRASEÑA);
            }
        });
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only the ad service is stopped here; the notification service is left running while the
        // default back handling closes the screen.
        pararServicioPublicidad();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("ON ACTIVITY RESULT PRINCIPAL!");
        System.out.println("ON ACTIVITY RESULT PRINCIPAL!");
        System.out.println("ON ACTIVITY RESULT PRINCIPAL!");
        System.out.println("ON ACTIVITY RESULT PRINCIPAL!");
        System.out.println("ON ACTIVITY RESULT PRINCIPAL!");

        // Only RESULT_OK is handled; in that case data is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            Persona usuarioTemp = null;
            switch(requestCode) {
                case RESULT_CAMBIAR_CONTRASEÑA:
                    usuarioTemp = (Persona) data.getExtras().get("DatosUsuario");
                    // A null returned user keeps the current one. Both services' static usr are
                    // updated together with usr.
                    if(usuarioTemp != null){
                        usr = usuarioTemp;
                        ServicioNotificacionesFiltrado.usr = usr;
                        ServicioAdView.usr = usr;
                    }
                    break;
                case RESULT_AGREGAR_TURNO:
                    System.out.println("RESULT_AGREGAR_TURNO!!");
                    // When a turno comes back, its details screen opens at once with the current
                    // user.
                    Bundle bundle = data.getExtras();
                    Turno turno = (Turno) bundle.get("turno");

                    if(turno != null){
                        Intent intent = new Intent(this, DetallesTurno.class);
                        intent.putExtra("DatosUsuario", usr);
                        intent.putExtra("turno", turno );
                        startActivity(intent);
                    }
                    break;
            }
        }
    }



    /**
     * An inner class, so it can use the activity's findViewById. pnlOffline carries the view from
     * onPreExecute to onPostExecute, and hayInternet carries the result from the worker thread.
     */
    class VerificarInternet extends AsyncTask<Void, Void, Void> {
        private RelativeLayout pnlOffline;
        /**
         * Stays false unless doInBackground sets it.
         */
        private boolean hayInternet = false;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());

            pnlOffline = (RelativeLayout) findViewById(R.id.pnlOffline);
            pnlOffline.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            hayInternet = VerificacionInternet.verificarInternet(Principal.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());

            super.onPostExecute(result);

            if(!hayInternet){
                pnlOffline.setVisibility(View.VISIBLE);

                System.out.println("pnlOffline: VISIBLE");
            } else{
                System.out.println("pnlOffline: GONE");
            }



        }
    }
}
