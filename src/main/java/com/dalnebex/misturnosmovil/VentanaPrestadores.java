/*
 * Walks the user through choosing an institution (Sucursal), then a specialty, then a provider,
 * each in its own wizard activity, and finally opens the provider's details. It starts at the
 * clinic wizard unless a "Sucursal" extra was passed, in which case it starts at the specialty
 * step. Each wizard answers through onActivityResult with an "irAtras" flag: false stores the
 * choice, shows its name and opens the next step; true goes back a step or finishes, depending on
 * cantidadSucursales and cantidadEspecialidades. The three panels reopen a step directly, and the
 * button opens the chosen provider's details.
 */
package com.dalnebex.misturnosmovil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.Interfaz.Wizzards.ClinicasWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.EspecialidadesWizzard;
import com.dalnebex.misturnosmovil.Interfaz.Wizzards.PrestadoresWizzard;
import com.google.firebase.analytics.FirebaseAnalytics;

import entidad.Especialidad;
import entidad.Persona;
import entidad.Prestador;
import entidad.Sucursal;

public class VentanaPrestadores extends AppCompatActivity{
    private Persona usr;
    private Sucursal sucursal;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which screen answered.
     */
    private static final int RESULT_CLINICA_WIZZARD = 501;
    private static final int RESULT_ESPECIALIDAD_WIZZARD = 502;
    private static final int RESULT_PRESTADOR_WIZZARD = 503;
    private static final int RESULT_HORARIOS_PRESTADOR = 504;
    private Especialidad especialidad;
    private Prestador prestador;
    /**
     * Count reported by the clinic wizard; it stays 0 until that wizard returns and decides
     * whether stepping back reopens it or closes this screen.
     */
    private int cantidadSucursales;
    /**
     * Count reported by the specialty wizard; it stays 0 until that wizard returns and is checked
     * when the provider wizard goes back.
     */
    private int cantidadEspecialidades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_prestadores);

        FirebaseAnalytics.getInstance(this);

        Bundle b = getIntent().getExtras();
        usr = (Persona) b.get("DatosUsuario");
        // Optional: when it is null, inicializar starts at the clinic step instead of the
        // specialty step.
        sucursal = (Sucursal) b.get("Sucursal");
        inicializar();
    }

    private void inicializarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Horarios Medicos");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void inicializar(){
        inicializarToolbar();
        if (sucursal == null) {
            abrirWizzardClinicas();
        }else{
            abrirWizzardEspecialidades(sucursal);
            // The wizard is started before the name is filled in; both happen during onCreate, so
            // the name is already set when the user comes back.
            mostrarSucursal();
        }

        // Each panel reopens its own step, so the user can change an earlier choice without going
        // back through the later wizards.
        LinearLayout pnlInstitucion = (LinearLayout) findViewById(R.id.pnlInstitucion);
        pnlInstitucion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirWizzardClinicas();
            }
        });

        LinearLayout pnlEspecialidades = (LinearLayout) findViewById(R.id.pnlEspecialidad);
        pnlEspecialidades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirWizzardEspecialidades(sucursal);

            }
        });

        LinearLayout pnlPrestadores = (LinearLayout) findViewById(R.id.pnlPrestador);
        pnlPrestadores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirWizzardPrestadores(sucursal, especialidad);

            }
        });

        Button btnHorarios = (Button) findViewById(R.id.btnHorarios);
        btnHorarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prestador != null) {
                    abrirPrestador(prestador);
                }else{
                    Toast.makeText(VentanaPrestadores.this, "Debe escoger un prestador", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void mostrarSucursal() {
        TextView txtSucursal = (TextView) findViewById(R.id.txtSucursal);
        if (sucursal != null) {
            txtSucursal.setText(sucursal.getNombre());
        }
    }

    private void mostrarEspecialidad() {
        TextView txtEspecialidad = (TextView) findViewById(R.id.txtEspecialidad);
        if (especialidad != null) {
            txtEspecialidad.setText(especialidad.getNombre());
        }
    }

    private void mostrarPrestador() {
        TextView txtPrestador = (TextView) findViewById(R.id.txtPrestador);
        if (prestador != null) {
            txtPrestador.setText(prestador.getNombre());
        }
    }

    private void abrirWizzardClinicas(){
        // Starts at 0, so the wizard opens; once the clinic wizard has reported exactly 1
        // institution there is nothing to choose, and tapping the panel closes this screen
        // instead.
        if (cantidadSucursales!=1) {
            Intent i = new Intent(this, ClinicasWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("soloPacientes",true);
            i.putExtra("tituloActivity","Horarios Medicos");
            i.putExtra("filtrarPorEstudio", 0);
            startActivityForResult(i, RESULT_CLINICA_WIZZARD);
        }else{
            finish();
        }
    }

    private void abrirWizzardEspecialidades(Sucursal suc){
        // suc is null when the specialty panel is tapped before any institution is chosen.
        if (suc != null) {
            Intent i = new Intent(VentanaPrestadores.this, EspecialidadesWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", suc);
            i.putExtra("isWizzard", true);
            i.putExtra("tituloActivity", "Horarios Medicos");
            i.putExtra("tituloEncabezado", "Por Favor, escoja una especialidad");
            i.putExtra("daTurno", 0);
            startActivityForResult(i, RESULT_ESPECIALIDAD_WIZZARD);
        }else{
            Toast.makeText(this,"Debe escoger una Institucion",Toast.LENGTH_LONG).show();
        }
    }

    private void abrirWizzardPrestadores(Sucursal suc, Especialidad esp){
        if (suc != null) {
            Intent i = new Intent(VentanaPrestadores.this, PrestadoresWizzard.class);
            i.putExtra("DatosUsuario", usr);
            i.putExtra("sucursal", suc);
            // especialidad may still be null if the provider panel is tapped before a specialty is
            // chosen; it is passed on as it is.
            i.putExtra("especialidad", esp);
            i.putExtra("isWizzard", true);
            i.putExtra("tituloActivity", "Horarios Medicos");
            i.putExtra("tituloEncabezado", "Por Favor, escoja el Medico que desee");
            i.putExtra("daTurno", 0);
            startActivityForResult(i, RESULT_PRESTADOR_WIZZARD);
        }else{
            Toast.makeText(this,"Debe escoger una Institucion",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a wizard closed without setting a result, is ignored and
        // this screen stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case RESULT_CLINICA_WIZZARD:
                    Bundle extrasClinica = data.getExtras();
                    // The casts unbox, so every wizard must put "irAtras" as a boolean and its
                    // count as an int in the result extras.
                    boolean irAtrasClinica = (boolean) extrasClinica.get("irAtras");
                    // Stored before branching, so a later back from the specialty step can check
                    // it.
                    cantidadSucursales = (int)extrasClinica.get("cantidadSucursales");
                    if (!irAtrasClinica) {
                        sucursal = (Sucursal)extrasClinica.get("sucursal");
                        mostrarSucursal();
                        abrirWizzardEspecialidades(sucursal);
                    } else {
                        finish();
                    }
                    break;
                case RESULT_ESPECIALIDAD_WIZZARD:
                    Bundle extrasEspecialidad = data.getExtras();
                    boolean irAtrasEspecialidad = (boolean) extrasEspecialidad.get("irAtras");
                    cantidadEspecialidades = (int)extrasEspecialidad.get("cantidadEspecialidades");
                    if (!irAtrasEspecialidad) {
                        especialidad = (Especialidad)extrasEspecialidad.get("especialidad");
                        mostrarEspecialidad();
                        abrirWizzardPrestadores(sucursal, especialidad);
                    } else if (cantidadSucursales > 1) {
                        abrirWizzardClinicas();
                    } else {
                        finish();
                    }
                    break;
                case RESULT_PRESTADOR_WIZZARD:
                    Bundle extrasPrestador = data.getExtras();
                    boolean irAtrasPrestador = (boolean) extrasPrestador.get("irAtras");
                    if (!irAtrasPrestador) {
                        // The key here is "Prestador", capitalised, unlike "sucursal" and
                        // "especialidad".
                        prestador = (Prestador)extrasPrestador.get("Prestador");
                        mostrarPrestador();
                        if (prestador != null) {
                            // Opened for a result, so a back from the details screen comes back
                            // through RESULT_HORARIOS_PRESTADOR.
                            abrirHorariosPrestador(prestador);
                        } else {
                            Toast.makeText(this,"Debe escoger un prestador",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // With 0 or several specialties the specialty wizard reopens; with exactly
                        // 1 there was no real choice, so the screen closes.
                        if (cantidadEspecialidades!=1) {
                            abrirWizzardEspecialidades(sucursal);
                        }else{
                            finish();
                        }
                    }
                    break;
                case RESULT_HORARIOS_PRESTADOR:
                    Bundle extrasHorarios = data.getExtras();
                    boolean irAtrasHorarios = (boolean) extrasHorarios.get("irAtras");
                    // With irAtras false nothing happens, and this screen stays showing the three
                    // choices.
                    if (irAtrasHorarios) {
                        abrirWizzardPrestadores(sucursal, especialidad);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the same details screen as abrirHorariosPrestador but without a request code, so its
     * return is not handled in onActivityResult.
     */
    private void abrirPrestador(Prestador p) {

        if (p != null) {
            Intent i = new Intent(this, DetallesPrestador.class);
            i.putExtra("Prestador", p);
            i.putExtra("DatosUsuario", usr);
            startActivity(i);
        }
    }

    private void abrirHorariosPrestador(Prestador p) {
        if (p != null) {
            Intent i = new Intent(this, DetallesPrestador.class);
            i.putExtra("Prestador", p);
            i.putExtra("DatosUsuario", usr);
            startActivityForResult(i, RESULT_HORARIOS_PRESTADOR);
        } else {
            Toast.makeText(this, "Debe escoger un Prestador", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ventana_turnos, menu);
        return true;
    }
}
