/*
 * Shows the details of one appointment (`turno`), which arrives in the launching Intent together
 * with the user (`usr`). It fills the text views, shows or hides the cancel and confirm buttons
 * from the state name and the branch flags, and starts background tasks. These tasks load the
 * preparation HTML into a WebView, fetch the amount to pay, and, except for video-call
 * appointments, place the branch on a map. Cancelling and confirming both pass through dialogs
 * into `CancelarTurno`, which calls the backend, updates the in-memory `turno` and, on success,
 * finishes with that `turno` as the result. Every inner task reads the shared `turno` and `usr`
 * fields, so `onCreate` must set them before `inicializarComponentes` runs.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.bussines.AlertDialogHTML;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.VerificacionInternet;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.EstadoTurno;
import entidad.Persona;
import entidad.Turno;

import negocio.TurnosBLL;

import persistencia.TurnosDAL;

public class DetallesTurno extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code passed to `requestPermissions` in `permisoUbicacion` when fine location is not
     * yet granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1234;
    /**
     * Stays null until `onMapReady` delivers the map; `setUpMapIfNeeded` uses the null value to
     * decide whether to request it asynchronously.
     */
    private GoogleMap mMap;
    /**
     * Appointment read from the "turno" extra; `CancelarTurno` mutates its state and observations,
     * and `finishWithResult` returns it to the caller.
     */
    private Turno turno;
    /**
     * User read from the "DatosUsuario" extra and passed to every backend call; a successful
     * password-change result replaces it in `onActivityResult`.
     */
    private Persona usr;
    private Button btnCancelarTurno;
    private Button btnConfirmarTurno;
    private RelativeLayout pnlPagoTurno;
    private WebView webViewInformacionTurno;
    /**
     * Request code for `FinalizarCompra`; `onActivityResult` hides the payment panel and shows the
     * returned message when it comes back with `RESULT_OK`.
     */
    public static final int FINALIZAR_COMPRA_RESULT = 910;
    /**
     * Request code for `CambiarContrasena`; a `RESULT_OK` reply carries an updated user that
     * replaces `usr`.
     */
    private static final int RESULT_CAMBIAR_CONTRASEÑA = 501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_turno);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // `getExtras` returns null when the Intent carries no extras, and the next line would then
        // throw, so launchers must always pass "turno" and "DatosUsuario".
        Bundle extras = getIntent().getExtras();
        turno = (Turno)extras.get("turno");
        usr = (Persona)extras.get("DatosUsuario");

        // Must run after both fields are read, because every setup step below reads `turno` or
        // `usr`.
        inicializarComponentes();
    }

    private void inicializarComponentes() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btnCancelarTurno = (Button)findViewById(R.id.btnCancelarTurno);
        btnCancelarTurno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTurno();
            }
        });
        btnConfirmarTurno = (Button)findViewById(R.id.btnConfirmarTurno);
        btnConfirmarTurno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarTurno();
            }
        });
        pnlPagoTurno = (RelativeLayout)findViewById(R.id.pnlPagoTurno);
        webViewInformacionTurno = (WebView)findViewById(R.id.webViewInformacionTurno);
        // Text is filled first, then button visibility is decided from the appointment state, then
        // the payment task starts; these steps are independent except that all of them read
        // `turno`.
        completarDatos();
        ocultarBotonCancelacion();
        ocultarBotonConfirmacion();
        configurarPagoTurno();
        //si es un turno normal (no es video llamada) mostramos el mapa. sino, ocultamos el mapa
        if(turno != null && !turno.isTurnoVideoLlamada())
            new MostrarMapa().execute();
        else{
            // This branch covers a null `turno` as well as a video-call appointment; it hides the
            // confirm button after `ocultarBotonConfirmacion` may have shown it, so this
            // visibility wins.
            View mapFrame = findViewById(R.id.map);
            mapFrame.setVisibility(View.GONE);
            TextView tiempoRestante = (TextView)findViewById(R.id.tiempoRestante);
            tiempoRestante.setVisibility(View.GONE);
            btnConfirmarTurno.setVisibility(View.GONE);
        }
    }

    private void completarDatos() {
        // Every value starts empty, so with a null `turno` the views below are set to empty text
        // instead of keeping their layout defaults.
        String detalleMedico = "";
        String detalleTurno = "";
        String detalleClinica = "";
        String detalleFecha = "";
        String detalleTiempoFaltante = "";
        String detalleDireccion = "";
        String detalleImagen = "";
        if (turno != null) {
            // When both the provider and the equipment have preparation text, the equipment's text
            // is assigned later and replaces the provider's.
            String preparacion = "";
            if(turno.getPrestador() != null) {
                detalleMedico += "" + turno.getPrestador().nombre();
                if (turno.getPrestador().getPreparacion() != null)
                    preparacion = turno.getPrestador().getPreparacion();
            }
            // The equipment name is appended after two spaces; for example, provider "Ana" and
            // equipment "Eco" give "Ana  Eco".
            if(turno.getEquipo() != null && turno.getEquipo().getNombre() != null) {
                detalleMedico += "  " + turno.getEquipo().getNombre();
                if(turno.getEquipo().getPreparacion() != null)
                    preparacion = turno.getEquipo().getPreparacion();
            }
            if(turno.getSucursal() != null)
                detalleClinica += ""+turno.getSucursal().getNombre();
            detalleFecha += ""+ turno.obtenerFechaFormateada();
            // Observations (or empty text) and preparation are joined by a newline; for example,
            // null observations and preparation "Ayuno" give "\nAyuno".
            detalleTurno = (turno.getObservaciones() != null ? turno.getObservaciones() : "")+"\n"+preparacion;
            // State code 1 shows the remaining time; any other state shows its name, and a null
            // state leaves the text empty.
            if(turno.getEstado() != null && turno.getEstado().getCodigo() == 1)
                detalleTiempoFaltante = "" + turno.tiempoFaltante();
            else if(turno.getEstado() != null)
                detalleTiempoFaltante = "" + turno.getEstado().getNombre();
            if(turno.getSucursal() != null){
                detalleDireccion = turno.getSucursal().getDireccion();
                detalleImagen = turno.getSucursal().obtenerLinkDescargaLogoSucursal();
            }
            //despues de mostrar los datos, buscamos las indicaciones de preparacion del turno
            new CargarInformacionTurno().execute();
        }

        TextView txtNombreMedico = (TextView)findViewById(R.id.nombreMedico);
        txtNombreMedico.setText(detalleMedico);
        TextView txtDetalleTurno = (TextView)findViewById(R.id.detalleTurno);
        txtDetalleTurno.setText(detalleTurno);
        TextView txtNombreClinica = (TextView)findViewById(R.id.nombreClinica);
        txtNombreClinica.setText(detalleClinica);
        TextView txtFecha = (TextView)findViewById(R.id.fecha);
        txtFecha.setText(detalleFecha);
        TextView txtDireccion = (TextView)findViewById(R.id.direccion);
        txtDireccion.setText(detalleDireccion);
        TextView txtTiempoFaltante = (TextView)findViewById(R.id.tiempoRestante);
        txtTiempoFaltante.setText(detalleTiempoFaltante);

        // Loads the branch logo through `PicassoHandler`, passing `sin_imagen_usuario` as the
        // drawable resource argument; the link stays empty when there is no branch.
        if(detalleImagen != null){
            PicassoHandler.cargarImagen(this, (ImageView)findViewById(R.id.imagen),detalleImagen, R.drawable.sin_imagen_usuario, null);
        }
    }
    /**
     * Shows the cancel button only when the state name is present, is not Asistido, Cancelado or
     * Reservado (case-insensitive), and the branch allows cancelling; in every other case the
     * button is GONE.
     */
    private void ocultarBotonCancelacion(){
        boolean mostrarBoton = false;
        if(turno != null && turno.getEstado() != null && turno.getEstado().getNombre() != null) {
            String nombre_estado = turno.getEstado().getNombre();
            if (!nombre_estado.equalsIgnoreCase("Asistido") &&
                    !nombre_estado.equalsIgnoreCase("Cancelado") &&
                    !nombre_estado.equalsIgnoreCase("Reservado")) {

                if (turno != null && turno.getSucursal() != null && turno.getSucursal().isCancelaTurno()) {
                    mostrarBoton = true;
                }
            }
        }
        if(mostrarBoton)
            btnCancelarTurno.setVisibility(View.VISIBLE);
        else
            btnCancelarTurno.setVisibility(View.GONE);
    }
    /**
     * Uses the same rule as the cancel button, but also excludes "Pre Confirmado" (the name
     * `CancelarTurno` assigns after a successful confirm) and requires the branch's pre-confirm
     * flag.
     */
    private void ocultarBotonConfirmacion(){
        boolean mostrarBoton = false;
        if(turno != null && turno.getEstado() != null && turno.getEstado().getNombre() != null) {
            String nombre_estado = turno.getEstado().getNombre();
            if (!nombre_estado.equalsIgnoreCase("Asistido") &&
                    !nombre_estado.equalsIgnoreCase("Cancelado") &&
                    !nombre_estado.equalsIgnoreCase("Pre Confirmado") &&
                    !nombre_estado.equalsIgnoreCase("Reservado")) {

                if (turno != null && turno.getSucursal() != null && turno.getSucursal().isPreConfirmaTurno()) {
                    mostrarBoton = true;
                }
            }
        }
        if(mostrarBoton)
            btnConfirmarTurno.setVisibility(View.VISIBLE);
        else
            btnConfirmarTurno.setVisibility(View.GONE);
    }
    /**
     * Panel visibility is decided asynchronously once the amount arrives; until then
     * `ConfigurarPagoTurno` keeps the panel hidden.
     */
    private void configurarPagoTurno(){
        new ConfigurarPagoTurno().execute();
    }
    /**
     * Opens links clicked in the information WebView in `WebViewEncuestas`, passing the user along
     * with the URL.
     */
    private void abrirVentanaUrl(String url) {
        Intent intent = new Intent(this,WebViewEncuestas.class);
        intent.putExtra("DatosUsuario", usr);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    /**
     * Asks only when fine location is not granted; the request is asynchronous, so map setup
     * continues without waiting for the user's answer.
     */
    private void permisoUbicacion(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }
    /**
     * Dereferences `turno` without a null check; its only caller is `MostrarMapa`, which is
     * started only for a non-null, non-video `turno`.
     */
    private void mostrarMapa(){
        if(turno.getSucursal() != null) {
            setUpMapIfNeeded();
        }
    }
    /**
     * Draws a straight line between the branch and the device's last known location;
     * `getBestProvider` with `enabledOnly` false may pick a disabled provider, whose last location
     * can be null.
     */
    private void crearDireccionamiento() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Returns silently when neither fine nor coarse location is granted, because
        // `getLastKnownLocation` requires one of them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location ubicacion = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        boolean hayUbicacion = ubicacion != null;
        // The line is drawn only when both a last location and a branch exist.
        hayUbicacion &= turno.getSucursal() != null;
        if (hayUbicacion) {
            LatLng latLngSucursal = new LatLng(turno.getSucursal().getLatitud(), turno.getSucursal().getLongitud());
            LatLng latLngUsuario = new LatLng(ubicacion.getLatitude(), ubicacion.getLongitude());
            PolylineOptions lineaUbicacion = new PolylineOptions();
            lineaUbicacion.add(latLngSucursal);
            lineaUbicacion.add(latLngUsuario);
            drawPolilyne(lineaUbicacion);
        }
    }

    /**
     * Requires `mMap` to be non-null, which holds only after `onMapReady` has run.
     */
    private void drawPolilyne(PolylineOptions lineaUbicacion) {
        mMap.addPolyline(lineaUbicacion);
    }

    /**
     * The first call asks the `MapFragment` for the map and lets `onMapReady` place the marker;
     * later calls place the marker and move the camera directly.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }else{
            if(turno.getSucursal() != null){
                LatLng latLng = new LatLng(turno.getSucursal().getLatitud(), turno.getSucursal().getLongitud());
                setMarker(latLng,turno.getSucursal().getNombre(),turno.getSucursal().getDireccion());
                centerMapOnMyLocation(latLng);
            }
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without fine or coarse location permission, the method returns after setting the map
        // type, so the my-location layer, the branch marker and the camera move are all skipped.
        mMap = googleMap;
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            if(turno.getSucursal() != null){
                LatLng latLng = new LatLng(turno.getSucursal().getLatitud(), turno.getSucursal().getLongitud());
                setMarker(latLng,turno.getSucursal().getNombre(),turno.getSucursal().getDireccion());
                centerMapOnMyLocation(latLng);
            }
        }
    }
    /**
     * Adds a green default marker with the branch name as the title and its address as the
     * snippet.
     */
    private void setMarker(LatLng latLng, String title, String informacion) {
        mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title)
                .snippet(informacion)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
    }
    /**
     * Animates the camera to the given point at zoom level 16; both callers pass the branch
     * position.
     */
    private void centerMapOnMyLocation(LatLng latLng) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalle_turno_app, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's cancel item goes through the same confirmation dialog as the button, and that
        // dialog rechecks the state, because the item is not hidden with the button.
        int id = item.getItemId();

        if(id == R.id.cancelar){
            cancelarTurno();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void cancelarTurno() {
        // The dialog is not cancellable, so only "Si" or "No" closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancelacion de Turno");
        builder.setMessage("\u00BFEsta seguro que desea cancelar el turno?");
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An excluded state name closes the dialog without any message; the error alert
                // appears only when the state or its name is missing.
                if(turno != null && turno.getEstado() != null && turno.getEstado().getNombre() != null) {
                    String nombreEstado = turno.getEstado().getNombre();
                    if (!nombreEstado.equalsIgnoreCase("Asistido") &&
                            !nombreEstado.equalsIgnoreCase("Cancelado") &&
                            !nombreEstado.equalsIgnoreCase("Reservado"))
                        dialogoMotivoCancelacion();
                }else
                    Auxiliares.showAlertDialog(DetallesTurno.this,null,"El turno no esta en un estado Valido, no se puede cancelar",null);
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    private void dialogoMotivoCancelacion() {
        // A one-element array lets the anonymous listeners store the typed text, since Java only
        // lets inner classes capture final locals.
        final String texto[] = {""};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Motivo Cancelacion (Opcional)");
        alert.setMessage("Si desea, ingrese el motivo de Cancelacion");
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                texto[0] = input.getText().toString();
                // The typed reason can be an empty string; it is sent as the cancellation reason
                // and later stored as the appointment's observations.
                new CancelarTurno(CancelarTurno.ESTADO_PENDIENTECANCELAR, texto[0]).execute();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                texto[0] = input.getText().toString();
                new CancelarTurno(CancelarTurno.ESTADO_PENDIENTECANCELAR, texto[0]).execute();
                dialog.cancel();
            }
        });

        alert.show();
    }
    /**
     * Confirmation reuses `CancelarTurno` with the pending-confirm code and a null reason, after
     * rechecking the same states that hide the confirm button.
     */
    private void confirmarTurno() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmacion de Turno");
        builder.setMessage("\u00BFEsta seguro que desea Confirmar el turno?");
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(turno != null && turno.getEstado() != null && turno.getEstado().getNombre() != null) {
                    String nombreEstado = turno.getEstado().getNombre();
                    if (!nombreEstado.equalsIgnoreCase("Asistido") &&
                            !nombreEstado.equalsIgnoreCase("Cancelado") &&
                            !nombreEstado.equalsIgnoreCase("Pre Confirmado") &&
                            !nombreEstado.equalsIgnoreCase("Reservado"))
                        new CancelarTurno(CancelarTurno.ESTADO_PENDIENTECONFIRMAR, null).execute();
                }else
                    Auxiliares.showAlertDialog(DetallesTurno.this,null,"El turno no esta en estado Pendiente, no se puede confirmar",null);
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Its public signature taking a `View` matches Android's convention for layout onClick
     * handlers; the branch and appointment go to `FinalizarCompra`, whose result returns through
     * `FINALIZAR_COMPRA_RESULT`.
     */
    public void generarPagoTurno(View view){
        Intent intent = new Intent(this,FinalizarCompra.class);
        intent.putExtra("persona", usr);
        intent.putExtra("sucursal", turno.getSucursal());
        intent.putExtra("turno", turno);
        startActivityForResult(intent,FINALIZAR_COMPRA_RESULT);
    }
    /**
     * Does no background work: `onPreExecute` asks for location permission on the main thread and
     * `onPostExecute` sets up the map, with any exception from that setup ignored.
     */
    class MostrarMapa extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            permisoUbicacion();
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            try{
                mostrarMapa();
            }catch (Exception ex){}
        }
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
    class CancelarTurno extends AsyncTask<Void, Void, Void>{
        /**
         * State codes sent to the backend and stored in the local `EstadoTurno` after success; the
         * constructor maps each one to the name shown afterwards.
         */
        public static final int ESTADO_PENDIENTECANCELAR = 3;
        public static final int ESTADO_PENDIENTECONFIRMAR = 10;
        private String msj;
        private String nombre;
        private int estado;
        private String nombreEstado;
        private String motivoCancelacion;
        /**
         * Set only when the backend reports success; the closing alert finishes the activity with
         * a result only in that case.
         */
        private boolean cancelo = false;

        public CancelarTurno(int estado, String motivoCancelacion) {
            this.estado = estado;
            // Any code other than the two constants leaves `nombreEstado` null.
            if(estado == ESTADO_PENDIENTECANCELAR)
                this.nombreEstado = "Pen. Cancelar";
            else if(estado == ESTADO_PENDIENTECONFIRMAR)
                this.nombreEstado = "Pre Confirmado";
            this.motivoCancelacion = motivoCancelacion;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(result);
            // The alert shows the message prepared in `doInBackground`; pressing its button closes
            // the activity with the updated `turno` only after a success.
            Auxiliares.showAlertDialog(DetallesTurno.this,null,msj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(cancelo)
                        finishWithResult();
                }
            });
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Without connectivity, no backend call is made and only the connection message is
            // shown.
            if(VerificacionInternet.verificarInternet(DetallesTurno.this)){
                try{
                    // A true result updates the local copy so the caller receives the new code and
                    // name; the observations are overwritten with the reason, which is null for a
                    // confirmation.
                    if(negocio.TurnosBLL.modificarEstadoTurno(usr, turno, estado, motivoCancelacion)){
                        if(estado == ESTADO_PENDIENTECANCELAR)
                            msj = "El turno se cancelara en los proximos minutos";
                        else if(estado == ESTADO_PENDIENTECONFIRMAR)
                            msj = "El turno se confirmara en los proximos minutos";

                        EstadoTurno nuevoEstado= new EstadoTurno();
                        nuevoEstado.setCodigo(estado);
                        nuevoEstado.setNombre(nombreEstado);
                        turno.setEstado(nuevoEstado);

                        turno.setObservaciones(motivoCancelacion);
                        cancelo = true;
                    }else{
                        if(estado == ESTADO_PENDIENTECANCELAR)
                            msj = "El turno no se pudo cancelar. Intente mas tarde.";
                        else if(estado == ESTADO_PENDIENTECONFIRMAR)
                            msj = "El turno no se pudo confirmar. Intente mas tarde.";
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // `String.valueOf` turns a null message into "null"; the server's prefix is
                    // removed so only the rest of its text is shown.
                    msj = "Error: " + String.valueOf(ex.getMessage()).replace("El servidor no puede procesar la solicitud. --->", "");
                }
            }else{
                msj = "Problema de Conexion con Internet";
            }
            return null;
        }
    }
    /**
     * Hides the payment panel behind a progress dialog, fetches the amount on a background thread,
     * and shows the panel only when that amount is positive.
     */
    class ConfigurarPagoTurno extends AsyncTask<Void, Void, Void> {
        private String mensajeError;
        private float montoAbonarTurno;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            pnlPagoTurno.setVisibility(View.GONE);
            dialog = new ProgressDialog(DetallesTurno.this);
            dialog.setMessage("Configurando Turno...");
            dialog.show();
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if(montoAbonarTurno > 0){
                pnlPagoTurno.setVisibility(View.VISIBLE);
                TextView txtPrecioTurno = (TextView)findViewById(R.id.txtPrecioTurno);
                // Float concatenation shows one or more decimals; for example, 1500f reads "Total
                // a pagar $ 1500.0".
                txtPrecioTurno.setText("Total a pagar $ "+montoAbonarTurno);
            }else{
                pnlPagoTurno.setVisibility(View.GONE);
                // An exception leaves the amount at 0, so errors reach this branch and are shown;
                // a zero amount without an error simply keeps the panel hidden.
                if(mensajeError != null)//si hubo algun error
                    Auxiliares.showAlertDialog(DetallesTurno.this,null,mensajeError,null);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                montoAbonarTurno = TurnosDAL.obtenerMontoAbonarTurno (usr, turno);
            }catch (Exception ex){
                ex.printStackTrace();
                mensajeError = "Error: " + ex.getMessage();
            }
            return null;
        }
    }
    /**
     * Fetches the appointment's information HTML while the WebView is hidden; exceptions are only
     * printed, and the view is shown only for non-empty text.
     */
    class CargarInformacionTurno extends AsyncTask<Void, Void, Void> {
        private String informacionTurno;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            webViewInformacionTurno.setVisibility(View.GONE);
            dialog = new ProgressDialog(DetallesTurno.this);
            dialog.setMessage("Cargando Turno...");
            dialog.show();
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if(informacionTurno != null && !informacionTurno.isEmpty()){
                cargarWebView(informacionTurno);
                webViewInformacionTurno.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                informacionTurno = TurnosBLL.traerInformacionTurno(usr, turno);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Enables JavaScript and zoom controls, and routes clicked links to a separate screen
         * instead of navigating inside this view.
         */
        private void cargarWebView(String html) {
            WebSettings settings = webViewInformacionTurno.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);

            webViewInformacionTurno.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A non-empty URL opens in `WebViewEncuestas`, and returning true stops the
                    // WebView from loading it; a null or empty URL returns false and is left to
                    // the WebView.
                    if(url != null && !url.isEmpty()) {
                        abrirVentanaUrl(url);
                        return true;
                    }
                    return false;
                }
            });

            // Passing true also deletes disk-cached files, not just the in-memory cache.
            webViewInformacionTurno.clearCache(true);
            System.out.println("=================================");
            // A null base URL makes the document load as about:blank; the caller has already
            // ensured the HTML is non-empty.
            if(html != null)
                webViewInformacionTurno.loadDataWithBaseURL(null,html,"text/html; charset=utf-8", "UTF-8", null);
        }
    }

    /**
     * Announces the current `turno` through a broadcast with action "MyBroadcast" rather than
     * through the activity result.
     */
    private void devolverResultOk() {
        System.out.println("DEVOLVER RESULTTT");
        Bundle hdata = new Bundle();
        hdata.putSerializable("turno", turno);

        Intent intent = new Intent();
        intent.setAction("MyBroadcast");
        intent.putExtras(hdata);
        System.out.println("seting resultt");
        sendBroadcast(intent);
        System.out.println("ENVIOOOO");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case FINALIZAR_COMPRA_RESULT:
                // A `RESULT_OK` reply is expected to carry extras with "titulo" and "descripcion",
                // which are shown as an HTML dialog after the payment panel is hidden.
                if (resultCode == RESULT_OK) {
                    Bundle bun = data.getExtras();
                    String titulo = (String)bun.get("titulo");
                    String descripcion = (String)bun.get("descripcion");

                    if(pnlPagoTurno != null)
                        pnlPagoTurno.setVisibility(View.GONE);
                    AlertDialogHTML.abrirPopUpAlertDialogHTML(DetallesTurno.this,titulo,descripcion);
                }
                break;
            // Replacing `usr` makes every later backend call and child screen use the user
            // returned by `CambiarContrasena`.
            case RESULT_CAMBIAR_CONTRASEÑA: {
                if (resultCode == RESULT_OK) {
                    Bundle bun = data.getExtras();
                    Persona persona = (Persona)bun.get("DatosUsuario");
                    if(persona != null)
                        usr = persona;
                }
                break;
            }
        }
    }

    /**
     * Returns true when the trimmed user name differs from the trimmed password, ignoring case;
     * otherwise it shows a dialog offering `CambiarContrasena` and returns false right away,
     * before the user chooses.
     */
    private boolean verificarCambioContraseña() {
        boolean salida = false;
        String nombreUsr = ""+usr.getUsr().getNombreUsuario();
        String contraseña = usr.getUsr().getContraseña();
        if(nombreUsr.trim().equalsIgnoreCase(contraseña.trim())){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cambio Contraseña Obligatorio");
            builder.setMessage("Por Razones de seguridad, para ingresar a esta opcion debe tener una contraseña diferente a la contraseña por defecto");
            builder.setCancelable(false);
            builder.setPositiveButton("Cambiar Contraseña", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(DetallesTurno.this, CambiarContrasena.class);
                    intent.putExtra("DatosUsuario", usr);
                    startActivityForResult(intent, RESULT_CAMBIAR_CONTRASEÑA);
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }else{
            //si cambio la contraseña, entonces lo permitimos ingresar
            salida = true;
        }
        return salida;
    }

    /**
     * Returns the possibly updated `turno` with `RESULT_OK` to the activity that started this one,
     * then closes this screen.
     */
    private void finishWithResult() {
        System.out.println("DEVOLVER RESULTTT");
        Bundle hdata = new Bundle();
        hdata.putSerializable("turno", turno);

        Intent intent = new Intent();
        intent.putExtras(hdata);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Destroys the WebView before the default back handling, which then finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            webViewInformacionTurno.destroy();
        return super.onKeyDown(keyCode, event);
    }
}
