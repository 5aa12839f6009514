/*
 * Collects a new patient's details and submits a registration request for the branch picked in a
 * clinic wizard. onCreate reads the optional user extra and then opens the wizard straight away.
 * The wizard's reply sets sucursal and cantidadSucursales. CargarMutuales then fetches that
 * branch's mutual list off the UI thread and fills the mutual spinner, with a placeholder entry
 * first. Pressing Registrar runs AddPaciente: it builds a Paciente from the form on the UI thread,
 * validates it, calls the registration service in the background, shows the outcome in a dialog
 * and closes the activity only on success. A branch must have come back from the wizard before
 * registering, because obtenerDatos reads that branch's client id.
 */
package com.dalnebex.misturnosmovil;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Mutual;
import entidad.Paciente;
import entidad.Persona;
import entidad.Sucursal;
import entidad.Usuario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import negocio.MutualBLL;
import negocio.PacienteBLL;

import utils.StringsUtils;

public class RegistrarPaciente extends AppCompatActivity{


    /**
     * Holds the user from the DatosUsuario extra, or a placeholder Persona with null credentials
     * created before the wizard opens. It is forwarded to the wizard and to both service calls.
     */
    private Persona usr;
    /**
     * Holds the list returned by the service for the selected branch, with a placeholder at index
     * 0, so spinner positions index it directly.
     */
    private ArrayList<Mutual> mutuales;
    private Sucursal sucursal;

    /**
     * Request code matched in onActivityResult to recognise the wizard's reply.
     */
    private static final int RESULT_CLINICA_WIZZARD = 501;
    /**
     * Branch count reported by the wizard. It starts at 0; once it is 1, tapping the institution
     * panel no longer reopens the wizard.
     */
    private int cantidadSucursales;

    private EditText txtDni;
    private EditText txtApellido;
    private EditText txtNombre;
    private EditText txtFechaNacimiento;
    private Spinner cmbSexo;
    private Spinner cmbMutual;
    private EditText txtCelular;
    private EditText txtCaracteristicaCelular;
    private EditText txtMail;
    private Button btnRegistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_paciente);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        Bundle bundle = this.getIntent().getExtras();
        // getExtras can be null when the intent carries no extras, so the bundle is only read
        // after hasExtra confirms the key.
        if(this.getIntent().hasExtra("DatosUsuario")){
            this.usr = (Persona) bundle.get("DatosUsuario");
        }

        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Registro Paciente");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar() {
        inicializarToolbar();
        LinearLayout pnlInstitucion = (LinearLayout) findViewById(R.id.pnlInstitucion);
        // Tapping the institution panel reopens the wizard to change branch, unless the wizard
        // reported a single branch.
        pnlInstitucion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirWizzardClinicas();
            }
        });
        this.txtDni = (EditText) findViewById(R.id.txtDni);
        this.txtApellido = (EditText) findViewById(R.id.txtApellido);
        this.txtNombre = (EditText) findViewById(R.id.txtNombre);
        this.txtFechaNacimiento = (EditText) findViewById(R.id.txtFechaNacimiento);
        this.cmbSexo = (Spinner) findViewById(R.id.cmbSexo);
        this.cmbMutual = (Spinner) findViewById(R.id.cmbMutual);
        this.txtCaracteristicaCelular = (EditText) findViewById(R.id.txtCaracteristicaCelular);
        this.txtCelular = (EditText) findViewById(R.id.txtCelular);
        this.txtMail = (EditText) findViewById(R.id.txtMail);

        this.btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
        this.btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarPaciente();
            }
        });

        // The wizard opens on start because a branch is needed before mutuals can load and before
        // a patient can be registered.
        abrirWizzardClinicas();
    }

    private void registrarPaciente() {
        // A new task is created on every press because an AsyncTask instance can run only once.
        new AddPaciente().execute();
    }

    /**
     * Acts only when the wizard returned a branch: it shows the branch name, hides the prompt text
     * and starts loading that branch's mutuals.
     */
    private void mostrarSucursal(){
        if(this.sucursal != null){
            TextView txtSucursal = (TextView) findViewById(R.id.txtSucursal);
            txtSucursal.setText(this.sucursal.getNombre());
            TextView txtInstitucionSeleccionada = (TextView) findViewById(R.id.txtInstitucionSeleccionada);
            txtInstitucionSeleccionada.setVisibility(View.GONE);
            new CargarMutuales().execute();
        }
    }

    /**
     * Loads the selected branch's mutuals in the background and writes them straight into the
     * activity's mutuales field. onPostExecute then reports any error and refills the spinner.
     */
    class CargarMutuales extends AsyncTask<Void, Void, Void> {
        private String msj;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());
        }

        protected Void doInBackground(Void... params) {
            try {
                // Replaces any earlier list, so choosing another branch replaces the spinner's
                // options. If the call throws, the previous list stays in place.
                RegistrarPaciente.this.mutuales = MutualBLL.traerTodas(RegistrarPaciente.this.usr, RegistrarPaciente.this.sucursal.getCodigo());

                if(mutuales != null){
                    Mutual mutualvacia = new Mutual();
                    mutualvacia.setCodigo(-1);
                    mutualvacia.setNombre("Seleccione una Mutual");

                    // Putting the placeholder with code -1 at position 0 keeps each spinner
                    // position equal to its list index. obtenerDatos later treats codes of 0 or
                    // less as no selection.
                    RegistrarPaciente.this.mutuales.add(0, mutualvacia);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing. The server's wrapper prefix is removed so that only the inner message
                // is shown.
                msj = "Error: " + String.valueOf(e.getMessage()).replace("Server was unable to process request. ---> ", "");
            }
            return null;
        }

       protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(result);
            // An error and a list can both be present, for example a list kept from an earlier
            // branch after a failed call, so the two checks run independently.
            if(msj != null) {
                Auxiliares.showAlertDialog(RegistrarPaciente.this, null, msj, null);
            }
            if(RegistrarPaciente.this.mutuales != null) {
                cargarComboMutuales();
            }
        }

    }

    private void abrirWizzardClinicas() {
        // With exactly one branch there is nothing to choose, so the wizard is skipped. The
        // initial value 0 lets the first call through.
        if(cantidadSucursales != 1){
            Intent intent = new Intent(RegistrarPaciente.this, ClinicasWizzard.class);
            // Without a passed-in user, a Persona wrapping a Usuario with null name and password
            // is created, so the wizard and the later service calls receive a non-null user.
            if (usr == null){
                this.usr = new Persona();
                Usuario usuario = new Usuario();

                usuario.setNombreUsuario(null);
                usuario.setContraseña(null);

                usr.setUsr(usuario);
            }
            intent.putExtra("DatosUsuario", this.usr);
            intent.putExtra("soloPacientes", false);
            intent.putExtra("soloRegistranPacientes", true);
            intent.putExtra("tituloActivity", "Registro Paciente");
            intent.putExtra("filtrarPorEstudio", 2);
            startActivityForResult(intent, RESULT_CLINICA_WIZZARD);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores other request codes and any non-OK result, so backing out of the wizard without
        // a result leaves the current branch unchanged.
        if ((resultCode != RESULT_OK) || (requestCode != RESULT_CLINICA_WIZZARD)) { return; }
        Bundle bundle = intent.getExtras();
        // The casts unbox the extras, so the wizard's reply must carry both irAtras and
        // cantidadSucursales; if either is missing, the cast throws here.
        boolean irAtras = (boolean) bundle.get("irAtras");
        cantidadSucursales = (int) bundle.get("cantidadSucursales");
        if(!irAtras){
            this.sucursal =  (Sucursal) bundle.get("sucursal");
            mostrarSucursal();
        }else{
            // irAtras signals that the user went back from the wizard, so the whole registration
            // screen is closed.
            finish();
        }
    }


    /**
     * Takes a View so it can serve as a click handler. It opens a date picker starting on today's
     * date and writes the chosen date as dd/MM/yyyy, the same pattern obtenerDatos parses back.
     */
    public void seleccionarFecha(View view) {
        final java.util.Calendar fechaCalendar = java.util.Calendar.getInstance();
        android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fechaCalendar.set(java.util.Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. For
                // example, picking 5 March 1990 gives month 2 and the text 05/03/1990.
                fechaCalendar.set(java.util.Calendar.MONTH, monthOfYear);
                fechaCalendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    txtFechaNacimiento.setText(sdf.format(fechaCalendar.getTime()));
                }catch(Exception ex){

                }
            }
        };

        new DatePickerDialog(RegistrarPaciente.this, android.R.style.Theme_Holo_Light_Dialog,
                onDateSetListener, fechaCalendar.get(java.util.Calendar.YEAR), fechaCalendar.get(java.util.Calendar.MONTH), fechaCalendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Builds the spinner from the names in mutuales in list order, so the selected position maps
     * back to the same Mutual in obtenerDatos.
     */
    private void cargarComboMutuales() {
        if(this.mutuales != null){
            ArrayList<String> lista = new ArrayList<>();

            System.out.println("MUTUALES: " + mutuales.size());

            for(int i=0; i < this.mutuales.size(); i++){
                lista.add(this.mutuales.get(i).getNombre());
                System.out.println("M: " + this.mutuales.get(i).getNombre());
            }

            ArrayAdapter<String> obraSocialList = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, lista);

            obraSocialList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.cmbMutual.setAdapter(obraSocialList);
        }
    }

    /**
     * Reads every form field into a new Paciente without validating anything. It is called from
     * AddPaciente.onPreExecute, on the UI thread, because it reads views.
     */
    private Paciente obtenerDatos() {
        String dni = "";
        String apellido = "";
        String nombre = "";
        Date fechaNacimiento = null;
        String sexo = "";
        String caracteristicaCelular = "";
        String celular = "";
        String mail = "";
        int clienteid = 0;
        Mutual mutual = null;

        dni = this.txtDni.getText().toString();
        apellido = this.txtApellido.getText().toString();
        nombre = this.txtNombre.getText().toString();

        try {
            String fechaNac = this.txtFechaNacimiento.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // SimpleDateFormat is lenient by default, so text such as 31/02/1990 rolls over to 3
            // March 1990 instead of failing.
            fechaNacimiento = sdf.parse(fechaNac);
        } catch (Exception e) {
            // an empty or invalid date leaves fechaNacimiento null
        }

        // The selected item is cast to String, so the sex spinner must hold string entries.
        sexo = (String)this.cmbSexo.getSelectedItem();
        caracteristicaCelular = this.txtCaracteristicaCelular.getText().toString();
        celular = this.txtCelular.getText().toString();
        mail = this.txtMail.getText().toString();

        // Needs the branch returned by the wizard; the patient is tied to that branch's client id.
        clienteid = sucursal.getClienteid();

        // Area code and number are joined into one string. For example, 351 and 1234567 give
        // 3511234567, which meets the 10-character length that validarDatos requires.
        caracteristicaCelular = caracteristicaCelular + celular;

        try {
            if (this.mutuales != null){
                // The spinner position indexes mutuales directly because the adapter was built
                // from it in order. The catch covers an invalid position such as -1 when nothing
                // is selected.
                mutual =  this.mutuales.get(cmbMutual.getSelectedItemPosition());
                // the "Seleccione una Mutual" placeholder counts as no selection
                if(mutual != null && mutual.getCodigo() <= 0){ mutual = null; }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Paciente pac = new Paciente();
        pac.setDocumentoNro(dni);
        pac.setApellido(apellido);
        pac.setNombre(nombre);
        pac.setDateFechaNacimiento(fechaNacimiento);
        pac.setSexo(sexo);
        pac.setCelular(caracteristicaCelular);
        pac.setMail(mail);
        pac.setCliente(clienteid);
        pac.setMutual(mutual);

        // Coordinates are always sent as 0.0.
        pac.setLatitud(0.0);
        pac.setLongitud(0.0);

        return pac;
    }
    /**
     * Returns the message for the first failing rule, or null when every rule passes. Rules are
     * checked in form order, so only one problem is reported at a time. The mail is optional: only
     * a non-empty value must pass StringsUtils.isEmail.
     */
    public String validarDatos(Paciente pac){
        String msj = null;
        if(pac.getDocumentoNro() == null || pac.getDocumentoNro().isEmpty()){
            msj = "Debe ingresar el DNI";
        }else if(pac.getApellido() == null || pac.getApellido().equalsIgnoreCase("")){
            msj = "Debe ingresar el Apellido";
        }else if(pac.getNombre() == null || pac.getNombre().equalsIgnoreCase("")){
            msj = "Debe ingresar el Nombre";
        }else if(pac.getDateFechaNacimiento() == null){
            msj = "Debe ingresar su Fecha de Nacimiento";
        }else if(pac.getSexo() == null || pac.getSexo().equalsIgnoreCase("")){
            msj = "Debe seleccionar el Sexo";
        }else if(pac.getCelular() == null || pac.getCelular().equalsIgnoreCase("")){
            msj = "Debe ingresar un Celular";
        }else if(pac.getCelular() != null && pac.getCelular().length() != 10){
            msj = "El celular debe ser de tamaño 10";
        }else if(pac.getMail() != null && !pac.getMail().equalsIgnoreCase("") && !StringsUtils.isEmail(pac.getMail())){
            msj = "Formato de mail incorrecto";
        }else if(pac.getMutual() == null){
            msj =  "Debe seleccionar una Mutual";
        }

        return msj;
    }

    /**
     * ban records whether the service accepted the request, and it decides whether the dialog's
     * button closes the activity.
     */
    class AddPaciente extends AsyncTask<Void, Void, Void>{

        private String msj;
        private String msj2;
        private boolean ban;
        private Paciente paciente;
        public AddPaciente(){
            ban = false;
        }

        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + this.getClass());
            // Reading the form here keeps all view access on the UI thread; doInBackground only
            // works with the Paciente built here.
            paciente = obtenerDatos();
        }

        protected Void doInBackground(Void... params) {
            // Validation runs first so the service is called only with complete data. A validation
            // failure sets msj with an "Error: " prefix and leaves ban false.
            String msjValidar = validarDatos(paciente);
            if(msjValidar == null){
                try {
                    ban = PacienteBLL.registrarPaciente(usr, paciente);
                    if(ban){
                        msj = "Registro solicitado. En los proximos minutos se notificara si se agrego con exito.";
                        msj2 = "En los proximos minutos recibira un Mensaje o Mail de confirmacion";
                    }else{
                        msj = "El Paciente no se pudo agregar. Intente mas tarde.";
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    msj = "Error: " + String.valueOf(e.getMessage()).replace("Server was unable to process request. ---> ", "");
                }
            }else{
                msj = "Error: " + msjValidar;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + this.getClass());
            super.onPostExecute(result);
            // msj2 is set only on success, and it is appended as a second line of the dialog.
            if(msj2 != null){ msj =  msj + "\n" + msj2; }
            Auxiliares.showAlertDialog(RegistrarPaciente.this, null, msj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only a successful request closes the screen. On any error the form stays
                    // filled so the user can correct it.
                    if(ban) {  finish(); }
                }
            });
        }
    }
}
