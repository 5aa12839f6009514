/*
 * Runs the new-appointment flow as a chain of wizard activities: pick a clinic, then either a
 * specialty and provider or a study group and study, then a date. Each step is started with
 * startActivityForResult, and onActivityResult moves forward or back by the returned irAtras flag.
 * The selections live in fields shared by the wizard launchers, the display helpers and two
 * AsyncTasks. Once a date is chosen, CargarTurnos fills the list with free slots. Tapping a slot
 * opens a confirmation dialog whose confirm button runs AddTurno to register it through TurnosBLL;
 * on success the activity finishes with the new turn as result.
 */
package com.dalnebex.misturnosmovil;

import AuxiliaresListaEntidad.ItemTurno;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemTurnoVacioAdapter;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EspecialidadesWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EstudiosWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.FechaWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.GrupoEstudioWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PrestadoresWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.TipoTurnoWizzard;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import entidad.Especialidad;
import entidad.Estudio;
import entidad.GrupoEstudio;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;
import entidad.TipoPrestador;
import entidad.Turno;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import negocio.TurnosBLL;

public class AgregarTurnoGenerico extends AppCompatActivity {

    /**
     * Request codes that tag each wizard launch so onActivityResult can tell which step answered;
     * they must stay distinct.
     */
    private static final int RESULT_CLINICA_WIZZARD = 501;
    private static final int RESULT_ESPECIALIDAD_WIZZARD = 502;
    private static final int RESULT_PRESTADOR_WIZZARD = 503;
    private static final int RESULT_FECHA_WIZZARD = 504;
    private static final int RESULT_TIPOTURNO_WIZZARD = 505;
    private static final int RESULT_ESTUDIO_WIZZARD = 506;
    private static final int RESULT_GRUPOESTUDIO_WIZZARD = 507;
    private static final int RESULT_CONFIRMACION_NUEVOTURNO = 508;

    /**
     * User read from the DatosUsuario extra; forwarded to every wizard and to TurnosBLL, and used
     * to prefill phone and mail in the confirmation dialog.
     */
    private Persona usr;

    /**
     * Current selections. Choosing the specialty path clears grupoEstudio and estudio, and
     * choosing the study path clears especialidad and prestador, because the slot query, the back
     * key and AddTurno test prestador or estudio to tell which path is active.
     */
    private Sucursal sucursal;
    private TipoPrestador tipoPrestador;
    private Especialidad especialidad;
    private Prestador prestador;
    private GrupoEstudio grupoEstudio;
    private Estudio estudio;
    private Date fecha;

    /**
     * Set from the optional turnoVideoLlamada extra; when true the clinic step goes straight to
     * specialties, titles change and the flag reaches the slot query and nuevoTurno.
     */
    private boolean turnoVideoLlamada;

    /**
     * Item counts reported by the clinic, specialty and type wizards. A count of exactly 1 means
     * the step offered no real choice, so backing up skips it: goBackToEspecialidades and
     * goBackToTipoTurno move one step further, and abrirWizzardClinicas finishes. They start at 0,
     * so the first launch of each wizard is never skipped.
     */
    private int cantidadSucursales;
    private int cantidadEspecialidades;
    private int cantidadTiposPrestador;
    /**
     * Flag reported by the date wizard; cleared at confirmation unless the dialog's rule keeps it,
     * then passed to TurnosBLL.nuevoTurno.
     */
    private boolean returnable = false;

    private ListView lista;
    /**
     * Replaced by each CargarTurnos run and read by the item click listener; the adapter is
     * rebuilt around it after every load.
     */
    private ArrayList<ItemTurno> listaTurnos;
    private ItemTurnoVacioAdapter adaptador;
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_turno);

        FirebaseAnalytics.getInstance(this);
        Bundle extras = getIntent().getExtras();
        usr = (Persona) extras.get("DatosUsuario");
        if(getIntent().hasExtra("turnoVideoLlamada"))
            turnoVideoLlamada = (Boolean) extras.get("turnoVideoLlamada");
        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Nuevo Turno");
        // Overrides the default title just set, so the two setTitle calls must stay in this order.
        if(turnoVideoLlamada)
            getSupportActionBar().setTitle("Nuevo Turno Video Consulta");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    /**
     * The panel listeners read the selection fields at click time, so each tap uses the latest
     * choices. The clinic wizard is launched at the end, so the flow starts as soon as the
     * activity is created.
     */
    private void inicializar() {
        inicializarToolbar();

        LinearLayout pnlInstitucion = (LinearLayout) findViewById(R.id.pnlInstitucion);
        pnlInstitucion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirWizzardClinicas();
            }
        });
        LinearLayout pnlEspecialidad = (LinearLayout) findViewById(R.id.pnlEspecialidad);
        pnlEspecialidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirWizzardEspecialidades(sucursal);
            }
        });
        LinearLayout pnlPrestador = (LinearLayout) findViewById(R.id.pnlPrestador);
        pnlPrestador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirWizzardPrestadores(sucursal,especialidad);
            }
        });
        LinearLayout pnlFecha = (LinearLayout) findViewById(R.id.pnlFecha);
        pnlFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirWizzardFecha(prestador);
            }
        });



        lista = (ListView) findViewById(R.id.listaTurnos);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check matters because CargarTurnos replaces listaTurnos with an
                // empty list while the adapter still shows the old rows, so a tap during a reload
                // can point past the end.
                if(listaTurnos!=null && position >=0 && position < listaTurnos.size() && listaTurnos.get(position)!=null) {
                    Turno turno = listaTurnos.get(position).getTurno();
                    showConfirmationDialog(turno);
                }
            }
        });
        // Picasso is built after this launch, but the adapter that needs it is only created after
        // a date result, by which point it exists.
        abrirWizzardClinicas();
        createPicassoInstance();
    }

    /**
     * Builds a custom dialog from content_confirmacion_nuevo_turno with the slot's date, clinic,
     * provider and mutual plus editable phone and mail. Confirming hands the edited contact data
     * to AddTurno and closes the dialog; cancelling only closes it.
     */
    private void showConfirmationDialog(Turno turno){
        if(turno!=null) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(AgregarTurnoGenerico.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.content_confirmacion_nuevo_turno, null);

            TextView txtFecha = (TextView) dialoglayout.findViewById(R.id.txtFecha);
            TextView txtNombreClinica = (TextView) dialoglayout.findViewById(R.id.txtNombreClinica);
            TextView txtNombreMedico = (TextView) dialoglayout.findViewById(R.id.txtNombreMedico);
            TextView txtMutual = (TextView) dialoglayout.findViewById(R.id.txtMutual);
            TextView txtDetalleTurno = (TextView) dialoglayout.findViewById(R.id.txtDetalleTurno);

            final EditText txtCelular = (EditText) dialoglayout.findViewById(R.id.txtCelular);
            final EditText txtMail = (EditText) dialoglayout.findViewById(R.id.txtMail);

            // Each value defaults to empty, so a missing date, clinic or provider leaves its field
            // blank.
            String fecha = "";
            String nombreClinica = "";
            String nombreMedico = "";
            String mutual = "";
            String celular = "";
            String mail = "";

                if(turno!=null) {
                    if (turno.obtenerFechaFormateada() != null)
                        fecha = turno.obtenerFechaFormateada();
                    if (turno.getSucursal()!=null)
                        nombreClinica = turno.getSucursal().getNombre();
                    if (turno.getPrestador()!=null)
                        nombreMedico = turno.getPrestador().nombre();
                    mutual = ("Mutual: "+turno.getNombreMutual());
                }



            // Phone and mail are looked up per client id of the selected clinic, so sucursal must
            // be set, which holds once the clinic wizard has returned, before any slot can be
            // listed.
            if(usr!=null){
                if(usr.obtenerCelular(sucursal.getClienteid())!=null){
                    celular = usr.obtenerCelular(sucursal.getClienteid());
                }
                if(usr.obtenerMail(sucursal.getClienteid())!=null){
                    mail = usr.obtenerMail(sucursal.getClienteid());
                }
            }

            txtFecha.setText(fecha);
            txtNombreClinica.setText(nombreClinica);
            txtNombreMedico.setText(nombreMedico);
            txtMutual.setText(mutual);
            txtDetalleTurno.setText("");
            txtCelular.setText(celular);
            txtMail.setText(mail);

            final Button btnConfirmar = (Button) dialoglayout.findViewById(R.id.btnConfirmar);
            Button btnCancelar = (Button) dialoglayout.findViewById(R.id.btnCancelar);

            builder1.setView(dialoglayout);
            final AlertDialog alertDialog = builder1.create();
            // Only the two buttons close the dialog; a tap outside it does not.
            alertDialog.setCanceledOnTouchOutside(false);

            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null getDateFecha makes diffDaysFromNow return 0, which also clears
                    // returnable below.
                    float diff = diffDaysFromNow(turno.getDateFecha());
                    // Only a returnable provider with the turn more than a day ahead keeps the flag from the date wizard
                    if (prestador==null || !prestador.isReturnable() || diff <= 1) {
                        returnable = false;
                    }
                    // The typed values are sent even when unchanged or empty; AddTurno forwards
                    // them as the modified phone and email.
                    String celularOpcion = txtCelular.getText().toString();
                    String emailOpcion = txtMail.getText().toString();
                    AddTurno add = new AddTurno(turno, celularOpcion, emailOpcion);
                    add.execute();
                    // The dialog closes right away; progress and outcome come from AddTurno's own
                    // dialogs.
                    alertDialog.dismiss();
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Plain-text variant of the confirmation: the same details in one message and the same
     * returnable rule, but AddTurno runs with null phone and mail instead of edited values.
     */
    private void showConfirmationDialogDeprecated(final Turno turno){
        if(turno!=null) {

            String mensaje = "¿Desea solicitar el turno?\n";

            if(turno.obtenerFechaFormateada()!=null)
                mensaje = mensaje + "Fecha: " + turno.obtenerFechaFormateada() + "\n";
            if(turno.getSucursal()!=null)
                mensaje = mensaje + "Clinica: " + turno.getSucursal().getNombre() + "\n";
            if(turno.getPrestador()!=null)
                mensaje = mensaje + turno.getPrestador().nombre() + "\n";
            mensaje = mensaje + "Mutual: " + turno.getNombreMutual();

            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setTitle("Nuevo Turno");
            if(turnoVideoLlamada)
                alertBox.setTitle("Nuevo Turno Video Consulta");

            alertBox.setMessage(mensaje);
            // Not cancelable, so the user must choose Confirmar or Cancelar; the negative listener
            // is empty because the builder's buttons dismiss the dialog themselves.
            alertBox.setCancelable(false);
            alertBox.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    float diff = diffDaysFromNow(turno.getDateFecha());
                    if (prestador==null || !prestador.isReturnable() || diff <= 1) {
                        returnable = false;
                    }
                    AddTurno add = new AddTurno(turno, null, null);
                    add.execute();
                }
            });

            alertBox.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            alertBox.show();
        }
    }

    private void createPicassoInstance() {
        picasso = PicassoHandler.picassoBuilder(this);
    }

    /**
     * Counts calendar days from today to targetDate in the default time zone by truncating both to
     * midnight, so the time of day never matters: at 23:50, a slot at 00:10 the next day yields 1,
     * not 0. Past dates give negative values. Any exception, such as a null targetDate failing
     * inside removeTime, is printed and yields 0. The int result is widened to float.
     */
    public static float diffDaysFromNow(Date targetDate){
        int days = 0;
        Date today;
        try {
            today = new Date(System.currentTimeMillis());
            today = removeTime(today);
            targetDate = removeTime(targetDate);
            // 1000 * 60 * 60 * 24 = 86,400,000 ms per day. The quotient is rounded, so a day of 23 or
            // 25 hours across a daylight-saving change still counts as one; it stays within int range.
            days = (int) Math.round((targetDate.getTime() - today.getTime()) / (double) (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Returns a new Date at local midnight of the same day, using a default Calendar; the argument
     * itself is left unchanged.
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Shows the chosen clinic and hides its placeholder; with no clinic nothing changes.
     */
    private void mostrarSucursal(){
        if(sucursal!=null){
            ((TextView)findViewById(R.id.txtSucursal)).setText(sucursal.getNombre());
            ((TextView)findViewById(R.id.txtInstitucionSeleccionada)).setVisibility(View.GONE);
        }
    }

    private void mostrarEspecialidad(){
        if(especialidad!=null){
            ((TextView)findViewById(R.id.txtEspecialidad)).setText(especialidad.getNombre());
        }
    }

    /**
     * Besides showing the name, makes the provider panel visible and restores the specialty label,
     * both of which mostrarEstudio changes on the study path.
     */
    private void mostrarPrestador(){
        if(prestador!=null){
            ((TextView)findViewById(R.id.txtPrestador)).setText(prestador.nombre());
            ((TextView)findViewById(R.id.txtMedicoSeleccionado)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.lblEspecialidad)).setText("Especialidad Seleccionada ");
            ((LinearLayout) findViewById(R.id.pnlPrestador)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the specialty row for the study and rebinds the specialty and date panels, replacing
     * the listeners from inicializar: taps then reopen the study wizard for the current group and
     * the date wizard for the study. The provider panel is hidden because the study path has no
     * provider step.
     */
    private void mostrarEstudio(){
        if(estudio!=null){
            ((TextView)findViewById(R.id.txtEspecialidad)).setText(estudio.getNombre());
            ((TextView)findViewById(R.id.lblEspecialidad)).setText("Estudio Seleccionado");

            LinearLayout pnlEspecialidad = (LinearLayout) findViewById(R.id.pnlEspecialidad);
            pnlEspecialidad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirWizzardEstudios(sucursal,grupoEstudio);
                }
            });

            LinearLayout pnlFecha = (LinearLayout) findViewById(R.id.pnlFecha);
            pnlFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirWizzardFecha(estudio);
                }
            });

            ((LinearLayout) findViewById(R.id.pnlPrestador)).setVisibility(View.GONE);
        }
    }

    private void mostrarFecha(){
        if(fecha!=null){
            // Day and month are zero-padded, so day 5 of month 3 begins as 05-03- followed by the
            // four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String dateString = sdf.format(fecha);
            ((TextView)findViewById(R.id.txtFecha)).setText(dateString);
            ((TextView)findViewById(R.id.txtFechaSeleccionada)).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the clinic picker unless the last clinic result reported exactly one clinic. In that
     * case returning here would only show the same clinic again, so the activity finishes instead,
     * without setting a result.
     */
    private void abrirWizzardClinicas() {
        if(cantidadSucursales!=1) {
            Intent i = new Intent(this, ClinicasWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("soloPacientes",true);
            if(turnoVideoLlamada)
                i.putExtra("tituloActivity", "Nuevo Turno Video Consulta");
            else
                i.putExtra("tituloActivity","Nuevo Turno");
            i.putExtra("filtrarPorEstudio", 2);
            i.putExtra("turnoVideoLlamada", turnoVideoLlamada);
            startActivityForResult(i, RESULT_CLINICA_WIZZARD);
        }
        else{
            finish();
        }
    }

    /**
     * Asks which kind of provider to book at the clinic; the returned tipoPrestador decides
     * between the specialty and study paths. A null clinic only shows a toast.
     */
    private void abrirWizzardTipoTurno(Sucursal clinica) {
        if(clinica!=null) {
            Intent i = new Intent(this, TipoTurnoWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal",clinica);
            i.putExtra("tituloActivity","Nuevo Turno");
            startActivityForResult(i, RESULT_TIPOTURNO_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Institucion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes tipoPrestador, which stays null until a type has been chosen, along with the video
     * flag.
     */
    private void abrirWizzardEspecialidades(Sucursal clinica) {
        if(clinica!=null) {
            Intent i = new Intent(this, EspecialidadesWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal",clinica);
            i.putExtra("isWizzard", true);
            if(turnoVideoLlamada)
                i.putExtra("tituloActivity", "Nuevo Turno Video Consulta");
            else
                i.putExtra("tituloActivity","Nuevo Turno");
            i.putExtra("tituloEncabezado", "Por Favor, escoja una especialidad");
            i.putExtra("daTurno", 1);
            i.putExtra("turnoVideoLlamada", turnoVideoLlamada);
            i.putExtra("tipoPrestador",tipoPrestador);
            startActivityForResult(i, RESULT_ESPECIALIDAD_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Institucion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The header names the provider kind from tipoPrestador, or falls back to Medico when none is
     * chosen; especialidad may be null and is passed as is.
     */
    private void abrirWizzardPrestadores(Sucursal clinica, Especialidad especialidad) {
        if(clinica!=null) {
            Intent i = new Intent(this, PrestadoresWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal",clinica);
            i.putExtra("especialidad",especialidad);
            i.putExtra("isWizzard", true);
            if(turnoVideoLlamada)
                i.putExtra("tituloActivity", "Nuevo Turno Video Consulta");
            else
                i.putExtra("tituloActivity","Nuevo Turno");
            i.putExtra("tituloEncabezado", "Por Favor, escoja el "+ (tipoPrestador!=null?tipoPrestador.getNombre():"Medico") + " que desee");
            i.putExtra("daTurno", 1);
            i.putExtra("turnoVideoLlamada", turnoVideoLlamada);
            i.putExtra("tipoPrestador",tipoPrestador);
            startActivityForResult(i, RESULT_PRESTADOR_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Institucion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Date picker for a provider; its result also carries the returnable flag read in
     * onActivityResult.
     */
    private void abrirWizzardFecha(Prestador prestador) {
        if(prestador!=null) {
            Intent i = new Intent(this, FechaWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", sucursal);
            i.putExtra("prestador", prestador);
            if(turnoVideoLlamada)
                i.putExtra("tituloActivity", "Nuevo Turno Video Consulta");
            else
                i.putExtra("tituloActivity","Nuevo Turno");
            i.putExtra("tituloEncabezado", "Por Favor, escoja la Fecha que desee");
            i.putExtra("turnoVideoLlamada", turnoVideoLlamada);
            startActivityForResult(i, RESULT_FECHA_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Fecha", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Study-path launchers; their titles are always Nuevo Estudio and no video flag is sent.
     */
    private void abrirWizzardGrupoEstudios(Sucursal clinica) {
        if(clinica!=null) {
            Intent i = new Intent(this, GrupoEstudioWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", clinica);
            i.putExtra("isWizzard", true);
            i.putExtra("tituloActivity", "Nuevo Estudio");
            i.putExtra("tituloEncabezado", "Por Favor, escoja un Grupo de Estudio");
            startActivityForResult(i, RESULT_GRUPOESTUDIO_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger un Grupo de Estudio", Toast.LENGTH_LONG).show();
        }
    }

    private void abrirWizzardEstudios(Sucursal clinica, GrupoEstudio grpEstudios) {
        if(clinica!=null) {
            Intent i = new Intent(this, EstudiosWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", clinica);
            i.putExtra("grupoEstudio",grpEstudios);
            i.putExtra("isWizzard", true);
            i.putExtra("tituloActivity", "Nuevo Estudio");
            i.putExtra("tituloEncabezado", "Por Favor, escoja un Estudio");
            startActivityForResult(i, RESULT_ESTUDIO_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Institucion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Study overload of the date picker; it sends no header and no video flag, and CargarTurnos
     * always queries study slots with video off.
     */
    private void abrirWizzardFecha(Estudio estudio) {
        if(estudio!=null) {
            Intent i = new Intent(this, FechaWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", sucursal);
            i.putExtra("estudio", estudio);
            i.putExtra("tituloActivity", "Nuevo Estudio");
            startActivityForResult(i, RESULT_FECHA_WIZZARD);
        }
        else{
            Toast.makeText(this, "Debe escoger una Fecha", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so the screen keeps its current state. Each
     * handled result must carry a boolean irAtras extra, and the clinic, type and specialty
     * results also their counts, because these are unboxed directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent){

        if (resultCode == RESULT_OK) {

            boolean irAtras;
            Bundle extras;
            switch (requestCode) {
                case RESULT_CLINICA_WIZZARD:

                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");
                    cantidadSucursales = (int)extras.get("cantidadSucursales");
                    // Backing out of the clinic step leaves the whole flow with a null turno
                    // result; otherwise the clinic is shown and the next step depends on video
                    // mode.
                    if(!irAtras) {
                        sucursal = (Sucursal)extras.get("sucursal");
                        mostrarSucursal();
                        if (!turnoVideoLlamada)
                            abrirWizzardTipoTurno(sucursal);
                        else {
                            abrirWizzardEspecialidades(sucursal);
                            grupoEstudio = null;
                            estudio = null;
                        }
                    }
                    else{
                        finishWithResult(null);
                    }
                    break;
                case RESULT_TIPOTURNO_WIZZARD:

                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");
                    cantidadTiposPrestador = (int)extras.get("cantidadTiposPrestador");

                    if(!irAtras) {
                        tipoPrestador = (TipoPrestador) extras.get("tipoPrestador");
                        // A null type defaults to selection 1. Ids 1 and any unknown id lead to
                        // specialties; 2 leads to study groups.
                        int seleccion = 1;
                        if(tipoPrestador!=null)
                            seleccion = tipoPrestador.getTipoSeleccionId();
                        switch(seleccion) {
                            case 1:
                                abrirWizzardEspecialidades(sucursal);
                                grupoEstudio = null;
                                estudio = null;
                                break;
                            case 2:
                                abrirWizzardGrupoEstudios(sucursal);
                                especialidad = null;
                                prestador = null;
                                break;
                            default:
                                abrirWizzardEspecialidades(sucursal);
                                grupoEstudio = null;
                                estudio = null;
                                break;
                        }
                    }
                    else{
                        // Backing out of the type step finishes without setting a result.
                        finish();
                    }
                    break;
                case RESULT_ESPECIALIDAD_WIZZARD:
                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");
                    cantidadEspecialidades = (int)extras.get("cantidadEspecialidades");
                    if(!irAtras) {

                        especialidad = (Especialidad) extras.get("especialidad");
                        mostrarEspecialidad();
                        abrirWizzardPrestadores(sucursal, especialidad);
                    }
                    else{

                        // Back from specialties returns to the type step only when the clinic
                        // offers both turns and studies and video mode is off; otherwise it
                        // returns to clinics.
                        if(sucursal != null && sucursal.isDaturno() && sucursal.isDaEstudio()){
                            if(!turnoVideoLlamada)
                                goBackToTipoTurno();
                            else
                                abrirWizzardClinicas();
                        } else {
                            abrirWizzardClinicas();
                        }
                    }
                    break;
                case RESULT_PRESTADOR_WIZZARD:

                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");

                    System.out.println("RESULT_PRESTADOR_WIZZARD");

                    if(!irAtras) {

                        System.out.println("irAtras: " +irAtras);

                        prestador = (Prestador) extras.get("Prestador");
                        System.out.println("prestador: " +prestador);
                        mostrarPrestador();
                        System.out.println("mostrarPrestador");
                        abrirWizzardFecha(prestador);
                        System.out.println("abrirWizzardFecha");
                    }
                    else{
                        // Back from providers goes to specialties, or further back when there was
                        // only one specialty.
                        goBackToEspecialidades();
                    }
                    break;
                case RESULT_FECHA_WIZZARD:

                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");
                    if(!irAtras) {
                        // Stores the date and returnable flag, shows the date, then loads the free
                        // slots for it.
                        fecha = (Date) extras.get("fechaSeleccionada");
                        this.returnable = (boolean) extras.get("returnable");
                        mostrarFecha();
                        new CargarTurnos().execute();
                    }
                    else{
                        // Back from the date goes to specialties, not providers, on the provider
                        // path, and to the study list of the current group on the study path.
                        int seleccion = 1;
                        if(tipoPrestador!=null)
                            seleccion = tipoPrestador.getTipoSeleccionId();
                        switch(seleccion) {
                            case 1:
                                abrirWizzardEspecialidades(sucursal);
                                grupoEstudio = null;
                                estudio = null;
                                break;
                            case 2:
                                abrirWizzardEstudios(sucursal, grupoEstudio);
                                break;
                            default:
                                abrirWizzardEspecialidades(sucursal);
                                grupoEstudio = null;
                                estudio = null;
                                break;
                        }
                    }
                    break;
                case RESULT_GRUPOESTUDIO_WIZZARD:
                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");

                    if(!irAtras) {
                        grupoEstudio = (GrupoEstudio) extras.get("grupoEstudio");
                        abrirWizzardEstudios(sucursal, grupoEstudio);
                    }
                    else{
                        if(sucursal != null && sucursal.isDaturno() && sucursal.isDaEstudio()){
                            goBackToTipoTurno();
                        } else {
                            abrirWizzardClinicas();
                        }
                    }
                    break;
                case RESULT_ESTUDIO_WIZZARD:

                    extras = resultIntent.getExtras();
                    irAtras = (boolean)extras.get("irAtras");
                    if(!irAtras) {
                        estudio = (Estudio)extras.get("estudio");
                        mostrarEstudio();
                        abrirWizzardFecha(estudio);
                    }
                    else{
                        // Back from studies reopens the study group picker for the same clinic.
                        abrirWizzardGrupoEstudios(sucursal);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Example: if the specialty wizard last reported 1 specialty, back from providers falls
     * through to goBackToTipoTurno; if the type wizard also reported 1 type, it reaches the
     * clinics.
     */
    private void goBackToEspecialidades(){
        if(cantidadEspecialidades!=1)
            abrirWizzardEspecialidades(sucursal);
        else{
            goBackToTipoTurno();
        }
    }

    private void goBackToTipoTurno(){
        if(cantidadTiposPrestador!=1)
            abrirWizzardTipoTurno(sucursal);
        else{
            abrirWizzardClinicas();
        }
    }

    private void completarLista() {
        // A new adapter is built on each load, so the list shows whatever listaTurnos holds when
        // this runs.
        adaptador = new ItemTurnoVacioAdapter(this, listaTurnos, picasso);
        lista.setAdapter(adaptador);
    }

    /**
     * Loads the free slots for the current provider or study on the chosen date off the UI thread
     * and binds them to the list, showing a progress dialog meanwhile.
     */
    class CargarTurnos extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private ArrayList<Turno> arrayTurnos = null;

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());

            dialog = new ProgressDialog(AgregarTurnoGenerico.this);
            dialog.setMessage("Cargando Turrnos...");
            dialog.show();

            // Reset on the UI thread before the query, so a skipped or failed query leaves an
            // empty list instead of the previous slots.
            listaTurnos = new ArrayList<ItemTurno>();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // The provider takes precedence over the study.
            if((prestador!=null || estudio != null) && fecha!=null) {
                if(prestador!=null)
                    arrayTurnos = TurnosBLL.traerTurnosVacios(usr, prestador, fecha, null, null, turnoVideoLlamada);
                else
                    arrayTurnos = TurnosBLL.traerTurnosVacios(usr, null,fecha, estudio, null, false);

                if (arrayTurnos != null) {
                    listaTurnos = TurnosBLL.listadoAItemTurno(arrayTurnos, true, true);
                }
            }
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+ getClass());
            super.onPostExecute(unused);

            completarLista();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The no-slots label appears only for an empty result on the provider path with a date
            // set; on the study path it stays hidden.
            if ((listaTurnos == null || listaTurnos.size() == 0) && prestador!=null && fecha!=null) {
                ((TextView) findViewById(R.id.txtSinTurnos)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.txtSinTurnos)).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Registers the chosen slot through TurnosBLL.nuevoTurno off the UI thread and builds the
     * message for the outcome; onPostExecute shows it and then either finishes with the new turn
     * or reloads the slots.
     */
    class AddTurno extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private Turno turno;
        private Turno turnoRes;
        private String msj;
        private String celularModificado;
        private String emailModificado;
        private boolean agrego = false;

        public AddTurno(Turno turno, String celularModificado, String emailModificado) {
            this.turno = turno;
            this.celularModificado = celularModificado;
            this.emailModificado = emailModificado;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("INICIOOOO AsyncTask!!!!! ::: "+ getClass());

            dialog = new ProgressDialog(AgregarTurnoGenerico.this);
            dialog.setMessage("Registrando Turno...");
            dialog.show();

            // Disabling the list keeps a second slot from being submitted while this request runs.
            lista.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Only slots whose state name equals Pendiente, ignoring case, are sent; any other or
            // missing state gets the rejection message and no request is made.
            if(turno !=null && turno.getEstado()!=null && turno.getEstado().getNombre()!=null && turno.getEstado().getNombre().equalsIgnoreCase("Pendiente")){
                // -1 goes out as the study code when no study is selected, as on the provider
                // path.
                int codigoEstudio = -1;
                if(estudio != null)
                    codigoEstudio = estudio.getCodigoExterno();
                // sucursal is dereferenced here; it is set by the clinic step before any slot can
                // be listed.
                turnoRes = TurnosBLL.nuevoTurno(usr,turno, returnable, sucursal.getCodigo(), estudio, codigoEstudio, turnoVideoLlamada, emailModificado, celularModificado);
                if(turnoRes != null){
                    // State code 1 gives the success message, with the provider's and the
                    // equipment's preparation texts appended after a blank line when present. Any
                    // other code gives the pending message. Both count as added.
                    if(turnoRes.getEstado().getCodigo() == 1) {
                        msj = "Turno solicitado Con Exito. En los proximos minutos recibira un Mensaje con la Informacion del Turno.";
                        String preparacion;
                        if(turnoRes.getPrestador()!=null && turnoRes.getPrestador().getPreparacion() != null) {
                            preparacion = turnoRes.getPrestador().getPreparacion();
                            msj +="\n\n" + preparacion;
                        }
                        if(turnoRes.getEquipo()!=null && turnoRes.getEquipo().getPreparacion() != null) {
                            preparacion = turnoRes.getEquipo().getPreparacion();
                            msj +="\n\n" + preparacion;
                        }
                    } else {
                        msj = "Turno solicitado. En los proximos minutos se notificara si se agrego con exito.";
                    }
                    agrego = true;
                } else{
                    // A null response leaves agrego false, so the list is re-enabled and reloaded
                    // after the alert.
                    msj =  "El turno no se pudo agregar. Intente mas tarde.";
                }
            } else{

                msj = "El turno seleccionado no se puede agregar";
            }

            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: "+ getClass());
            super.onPostExecute(unused);

            if (dialog.isShowing())
                dialog.dismiss();

            // The list stays disabled after a success because the activity is about to finish.
            // After a failure it is re-enabled and the free slots are reloaded, so another slot
            // can be tried.
            if(agrego) {
                Auxiliares.showAlertDialog(AgregarTurnoGenerico.this, null,
                        msj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithResult(turnoRes);
                            }
                        });
            } else {
                lista.setEnabled(true);
                Auxiliares.showAlertDialog(AgregarTurnoGenerico.this, null,
                        msj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new CargarTurnos().execute();
                            }
                        });
            }
        }
    }

    /**
     * Sends the turn to broadcast receivers under the action MyBroadcastAgregarTurno instead of as
     * an activity result; the activity stays open.
     */
    private void devolverResultOk(Turno turno) {

        System.out.println("DEVOLVER RESULTTT");
        Bundle res = new Bundle();
        res.putSerializable("turno",turno);
        Intent intent = new Intent();
        intent.setAction("MyBroadcastAgregarTurno");
        intent.putExtras(res);
        System.out.println("seting resultt");
        sendBroadcast(intent);
        System.out.println("ENVIOOOO");
    }

    /**
     * Returns RESULT_OK with the turn under the key turno and closes. Leaving from the clinic step
     * sends a null turno, so callers must check the extra, not only the result code.
     */
    private void finishWithResult(Turno turno) {

        System.out.println("DEVOLVER RESULTTT");
        Bundle res = new Bundle();
        res.putSerializable("turno",turno);
        Intent intent = new Intent();
        intent.putExtras(res);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The back key reopens the date picker for the selected provider, or else the selected study,
     * and consumes the event; with neither selected the default back handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(prestador!=null) {
                abrirWizzardFecha(prestador);
                return true;
            } else if(estudio!=null){
                abrirWizzardFecha(estudio);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
