/*
 * Shows one clinic branch (a Sucursal passed in the launching Intent) to the logged-in user: its
 * contact details, logo, a map marker, the distance from the device's last GPS fix, and buttons to
 * list its providers or register as a patient. onCreate reads the extras and hands off to
 * inicializarComponentes, which wires the buttons, hides empty panels, then loads the location,
 * fills the views and starts the map. The fields sucursal, usr, loc and mMap are shared state: loc
 * is filled by cargarUbicacion and read by cargarDistanciaSucursal, and mMap is set only when
 * onMapReady runs, so the first drawing happens there. Registration runs in the inner AddPaciente
 * task, which reports back in a dialog and closes the screen on success.
 */
package com.dalnebex.misturnosmovil;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.RedesSociales;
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

import entidad.Paciente;
import entidad.Persona;
import entidad.Sucursal;

import negocio.PacienteBLL;

@SuppressWarnings("deprecation")
public class DetallesClinica extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code sent with the location permission request; onRequestPermissionsResult acts only
     * on results carrying this same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1234;

    /**
     * Branch being shown; read from the "Sucursal" extra and forwarded unchanged to
     * VentanaPrestadores.
     */
    private Sucursal         sucursal;
    /**
     * User data from the "DatosUsuario" extra, used to build the patient record and to check
     * whether the user is already a patient.
     */
    private Persona          usr;
    /**
     * Null until onMapReady delivers the map; setUpMapIfNeeded and onRequestPermissionsResult test
     * it before drawing.
     */
    private GoogleMap        mMap;
    /**
     * Last known GPS fix; stays null without the fine location permission or when the provider has
     * no cached fix, and then no distance is shown.
     */
    private Location         loc;

    private Button    btnMedicos;
    private ImageButton btnAlta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_clinica);
        FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with both keys set; the casts expect a Sucursal and a Persona under them.
        Bundle extras = getIntent().getExtras();
        sucursal      = (Sucursal) extras.get("Sucursal");
        usr           = (Persona)  extras.get("DatosUsuario");


        inicializarComponentes();
    }

    private void inicializarComponentes() {
        btnMedicos = (Button) findViewById(R.id.btnMedicos);
        btnMedicos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the same two extras on under the same keys, so the providers screen gets
                // the branch and the user.
                Intent lanzador = new Intent(DetallesClinica.this, VentanaPrestadores.class);
                lanzador.putExtra("DatosUsuario", usr);
                lanzador.putExtra("Sucursal", sucursal);

                startActivity(lanzador);
            }
        });
        // Each social panel is hidden when its value is null or only whitespace, so a blank number
        // or handle never shows a dead link.
        if(sucursal.getNumeroWhatsapp() == null || sucursal.getNumeroWhatsapp().trim().isEmpty())
            ((RelativeLayout) findViewById(R.id.pnlWhatsApp)).setVisibility(View.GONE);
        if(sucursal.getFacebook() == null || sucursal.getFacebook().trim().isEmpty())
            ((RelativeLayout) findViewById(R.id.pnlFacebook)).setVisibility(View.GONE);
        if(sucursal.getInstagram() == null || sucursal.getInstagram().trim().isEmpty())
            ((RelativeLayout) findViewById(R.id.pnlInstagram)).setVisibility(View.GONE);
        if(sucursal.getYoutube() == null || sucursal.getYoutube().trim().isEmpty())
            ((RelativeLayout) findViewById(R.id.pnlYoutube)).setVisibility(View.GONE);

        btnAlta = (ImageButton) findViewById(R.id.btnAlta);

        // Registration needs explicit confirmation; the dialog is not cancelable, so only
        // Confirmar or Cancelar dismiss it.
        btnAlta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(DetallesClinica.this);
                builder.setTitle("Alta Paciente");
                builder.setMessage("¿Esta seguro que desea darse de Alta como paciente en esta clinica?\n");
                builder.setCancelable(false);
                builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // AddPaciente builds the patient on the UI thread and sends it from a
                        // background thread; see the inner class.
                        new AddPaciente().execute();
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

            }
        });

        // The whole registration panel is shown only for branches flagged as accepting patient
        // registration.
        if(sucursal.isRegistraPaciente()){
            ((LinearLayout) findViewById(R.id.pnlAlta)).setVisibility(View.VISIBLE);
        }
        else {
            ((LinearLayout) findViewById(R.id.pnlAlta)).setVisibility(View.GONE);
        }

        // cargarUbicacion must run before completarDatos, because completarDatos calls
        // cargarDistanciaSucursal, which reads loc. If the permission is only being requested now,
        // loc stays null and the distance line is left empty until it is granted.
        cargarUbicacion();
        completarDatos();
        mostrarMapa();
    }

    ///////////////// UBICACION ACTUAL ///////////////////////
    private void cargarUbicacion(){
        // With the permission already held, the last cached GPS fix is read at once; no fresh fix
        // is requested, so loc may be null or old.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        else {
            // The request is asynchronous; its outcome arrives in onRequestPermissionsResult with
            // the code above.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},   MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission triggers work; a denial leaves loc null
        // and the distance line empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-running cargarUbicacion now takes the granted branch and fills loc, and the
            // distance line is then rebuilt from it.
            cargarUbicacion();
            cargarDistanciaSucursal();
            // If the map arrived before the grant, onMapReady skipped the my-location layer, so it
            // is turned on here.
            if (mMap != null) mMap.setMyLocationEnabled(true);
        }
    }


    //////////// RED SOCIAL ////////////////////////
    public void abrirWhatsApp(View view){
        // These public handlers take a View and return void, the shape Android needs for a method
        // named in a layout's onClick attribute; nothing in this class calls them. Each passes the
        // branch's stored value and this activity to RedesSociales.
        System.out.println("ON CLICK abrirWhatsApp");
        RedesSociales.openWhatsApp(sucursal.getNumeroWhatsapp(), this);
    }

    public void abrirFacebook(View view){
        System.out.println("ON CLICK abrirFacebook");
        RedesSociales.openFacebookIntent(sucursal.getFacebook(), this);
    }

    public void abrirInstagram(View view){
        System.out.println("ON CLICK abrirInstagram");
        RedesSociales.openInstagramIntent(sucursal.getInstagram(), this);
    }

    public void abrirYoutube(View view){
        System.out.println("ON CLICK abrirYoutube");
        RedesSociales.openYoutubeIntent(sucursal.getYoutube(), this);
    }

    ////////// MAPA ///////////////////
    private void mostrarMapa(){
        // Without a branch there is nothing to mark, so the map is not requested.
        if(sucursal != null)
            setUpMapIfNeeded();
    }

    /////////// ¿COMO LLEGAR? ///////////////////
    private void crearDireccionamiento(){
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location myLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

        boolean hayUbicacionActual = myLocation != null;
        boolean hayUbicacionDestino = sucursal != null;

        if(hayUbicacionDestino & hayUbicacionActual){
            LatLng ubicacionDestino = new LatLng(sucursal.getLatitud() , sucursal.getLongitud());
            LatLng ubicacionActual = new LatLng(myLocation.getLatitude() , myLocation.getLongitude());

            PolylineOptions options = new PolylineOptions();
            options.add(ubicacionDestino);
            options.add(ubicacionActual);

            drawPolilyne(options);

        }
    }

    private void drawPolilyne(PolylineOptions options){
        mMap.addPolyline(options);
    }

    private void setUpMapIfNeeded(){
        // On the first call the map loads asynchronously and onMapReady draws the marker; later
        // calls draw straight onto the existing map.
        if(mMap == null ){
            MapFragment mapFragment  = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The fragment is looked up through the platform FragmentManager, so the layout must
            // hold a platform MapFragment with id map.
            mapFragment.getMapAsync(this);
        }
        else{
            LatLng ubicacion = new LatLng(sucursal.getLatitud(), sucursal.getLongitud());
            setMarker(ubicacion, sucursal.getNombre(), sucursal.getDireccion());

            centerMapOnMyLocation(ubicacion);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeping the map in the field makes later setUpMapIfNeeded calls take the direct-drawing
        // branch.
        this.mMap = googleMap;
        if(mMap!=null){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // setMyLocationEnabled needs a location permission. Without either permission the
            // branch is still placed on the map.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                mMap.setMyLocationEnabled(true);
            }

            // Same marker and camera steps as the else branch of setUpMapIfNeeded, needed here
            // because the first call only requested the map.
            LatLng ubicacion = new LatLng(sucursal.getLatitud(), sucursal.getLongitud());
            setMarker(ubicacion, sucursal.getNombre(), sucursal.getDireccion());
            centerMapOnMyLocation(ubicacion);
        }
    }

    private void setMarker(LatLng ubicacion, String title, String snippet){
        // Green default pin titled with the branch name and showing its address as the snippet.
        mMap.addMarker(new MarkerOptions().position(ubicacion).title(title).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

    }

    private void centerMapOnMyLocation(LatLng ubicacion){
        // Animates the camera to the given point at zoom level 16; both callers pass the branch
        // position, not the device position.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 16));

    }

    private void completarDatos(){

        ((TextView) findViewById(R.id.nombreClinica)).setText(sucursal.getNombre());
        ((TextView) findViewById(R.id.direccion)).setText(sucursal.getDireccion());
        ((TextView) findViewById(R.id.txtMail)).setText(sucursal.getMail());
        ((TextView) findViewById(R.id.txtTelefono)).setText(sucursal.getTelefono());
        ((TextView) findViewById(R.id.txtUrl)).setText(sucursal.getUrl());
        ((TextView) findViewById(R.id.txtEspecialidades)).setText(sucursal.obtenerListaRubros());
        ((TextView) findViewById(R.id.txtFacebook)).setText(sucursal.getFacebook());
        ((TextView) findViewById(R.id.txtInstagram)).setText(sucursal.getInstagram());
        ((TextView) findViewById(R.id.txtWhatsApp)).setText(sucursal.getNumeroWhatsapp());
        ((TextView) findViewById(R.id.txtYoutube)).setText(sucursal.getYoutube());


        // Url, mail and phone panels use the same blank test as the social panels; their text
        // views were already filled above.
        if(sucursal.getUrl() == null || sucursal.getUrl().trim().isEmpty()){
            ((RelativeLayout) findViewById(R.id.pnlUrl)).setVisibility(View.GONE);
        }
        if(sucursal.getMail() == null || sucursal.getMail().trim().isEmpty()){
            ((RelativeLayout) findViewById(R.id.pnlMail)).setVisibility(View.GONE);
        }
        if(sucursal.getTelefono() == null || sucursal.getTelefono().trim().isEmpty()) {
            ((RelativeLayout) findViewById(R.id.pnlTelefono)).setVisibility(View.GONE);
        }

        // The logo is loaded only when a download link exists, with a drawable resource passed
        // along to PicassoHandler.
        if(sucursal.obtenerLinkDescargaLogoSucursal() != null) {
            PicassoHandler.cargarImagen(this,(ImageView) findViewById(R.id.imagen), sucursal.obtenerLinkDescargaLogoSucursal(), R.drawable.sin_imagen_usuario, null);
        }

        // Runs last, so the distance reflects loc as set by cargarUbicacion just before
        // completarDatos.
        cargarDistanciaSucursal();
    }


    private void cargarDistanciaSucursal(){
        // Starts from an empty string, so the line is cleared when loc is null or the distance is
        // -1.
        TextView txtDistanciaSucursal = (TextView) this.findViewById(R.id.txtDistanciaUbicacion);
        String txtDistancia = "";

        if(this.loc != null){
            float distanciaEnkm = calcularDistanciaEnKm(this.sucursal, this.loc);
            // -1 marks that no distance could be computed; any real distance is zero or more.
            // Example: 2345.6 m from distanceTo becomes 2.3456 km and is shown as "a 2.35 km de mi
            // ubicación", formatted with the default locale's decimal mark.
            if(distanciaEnkm >= 0)
                txtDistancia = "a "+String.format("%.2f", distanciaEnkm)+" km de mi ubicación";
        }

        txtDistanciaSucursal.setText(txtDistancia);
    }

    /**
     * Uses no activity state, so it is static. Returns -1 when either argument is null or the
     * branch has no usable coordinates; otherwise the distance in metres divided by 1000.
     */
    public static float calcularDistanciaEnKm(Sucursal sucursal, Location miUbicacion){
        float distanciaEnkm = -1;
        if(miUbicacion != null && sucursal != null){
            Location ubicacionSucursal = obtenerLocationSucursal(sucursal);

            if(ubicacionSucursal != null) {
                // distanceTo gives the distance in metres as a float.
                float distanciaEnm = miUbicacion.distanceTo(ubicacionSucursal);
                distanciaEnkm = distanciaEnm / 1000;
            }
        }
        return distanciaEnkm;
    }

    /**
     * A latitude or longitude of exactly 0 counts as unset: for example latitude -34.6 with
     * longitude 0 gives null, so such a branch never gets a distance. The provider name given to
     * Location is only a label.
     */
    public static Location obtenerLocationSucursal(Sucursal sucursal){
        Location ubicacionSucursal = null;
        if(sucursal != null){

            boolean existeLtOLn = !(sucursal.getLatitud() == 0) && !(sucursal.getLongitud() == 0);
            if(existeLtOLn){
                ubicacionSucursal = new Location("punto1");

                ubicacionSucursal.setLatitude(sucursal.getLatitud());
                ubicacionSucursal.setLongitude(sucursal.getLongitud());
            }

        }

        return ubicacionSucursal;
    }

    /**
     * Builds the patient from the user's data; birth date, mobile and mail are looked up per
     * client with the branch's client id, which also becomes the patient's client. Coordinates are
     * stored as 0.0.
     */
    private Paciente obtenerDatos(){
        Paciente nuevoPaciente = new Paciente();


        nuevoPaciente.setDocumentoNro(usr.getNroDocumento());
        nuevoPaciente.setApellido(usr.getApellido());
        nuevoPaciente.setNombre(usr.getNombre());
        nuevoPaciente.setDateFechaNacimiento(usr.obtenerFechaNacimiento(sucursal.getClienteid()));
        nuevoPaciente.setSexo(usr.getSexo());
        nuevoPaciente.setCelular(usr.obtenerCelular(sucursal.getClienteid()));
        nuevoPaciente.setMail(usr.obtenerMail(sucursal.getClienteid()));
        nuevoPaciente.setCliente(sucursal.getClienteid());
        nuevoPaciente.setLatitud(0.0);
        nuevoPaciente.setLongitud(0.0);

        return nuevoPaciente;
    }



    /**
     * Registration flow: onPreExecute builds the Paciente on the UI thread, doInBackground checks
     * membership and calls PacienteBLL, and onPostExecute shows msj in a dialog. ban records
     * success and decides whether closing the dialog also closes this screen.
     */
    class AddPaciente extends AsyncTask<Void, Void, Void> {
        /**
         * Every path through doInBackground sets msj; msj2 is set only on success and holds the
         * follow-up note.
         */
        private String msj, msj2;
        private boolean ban = false;

        private Paciente paciente;

        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+getClass());
            paciente = obtenerDatos();
        }

        protected Void doInBackground(Void... params) {
            try {

                // A user already linked to this branch's client gets a message and no request is
                // sent; ban stays false, so the screen stays open.
                if(usr.esClienteDe(sucursal.getClienteid())){
                    msj = "Usted ya es Paciente de esta Clinica";
                }
                else {
                    ban = PacienteBLL.registrarPaciente(usr, paciente);
                    if (ban) {
                        msj = "Registro solicitado. En los proximos minutos se notificara si se dio de alta con exito.";
                        msj2 = "En los proximos minutos recibira un Mensaje o Mail de confirmacion";
                    } else {
                        msj = "No se pudo dar de alta. Intente mas tarde.";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into "null"; the server prefix is
                // stripped so only the inner message is shown.
                msj = "Error: " + String.valueOf(e.getMessage()).replace("Server was unable to process request. ---> ", "");
            }

            return null;
        }



        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+getClass());

            super.onPostExecute(result);

            // Adds the confirmation note on a second line only after a successful request.
            if(msj2 != null)
                msj += "\n"+ msj2;

            Auxiliares.showAlertDialog(DetallesClinica.this, null, msj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only a successful request closes the screen; after a failure or an
                    // already-a-patient message the user stays here.
                    if(ban){
                        finish();
                    }
                }
            });
        }
    }
}
