/*
 * Checkout screen for paying an appointment's order. onCreate reads persona, sucursal and turno
 * from the intent, then GenerarPagoOnline asks the server for the order, shows its totals and
 * items, and chains CargarCreditoDisponible. Picking a payment form in the SelectorFormasPago
 * popup calls back into cargarFormaPago; Mercado Pago also triggers a configuration load.
 * Confirming collects mail and phone, then either generates a Mercado Pago transaction and
 * launches its checkout, whose result is registered from onActivityResult, or runs
 * RealizarCompraTask. The background tasks write the activity fields that later UI-thread steps
 * read, and success closes the screen with RESULT_OK plus "titulo" and "descripcion" extras.
 */
package com.dalnebex.misturnosmovil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.misturnosmovil.AuxiliaresListas.ItemDetallePagoOnlineAdapter;
import com.dalnebex.misturnosmovil.bussines.Auxiliares;
import com.dalnebex.misturnosmovil.bussines.picassoutils.PicassoHandler;
import com.mercadopago.android.px.core.MercadoPagoCheckout;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;
import com.squareup.picasso.Picasso;

import entidad.Persona;
import entidad.Sucursal;
import entidad.Turno;
import entidad.mercadopago.ConfiguracionMercadoPago;
import entidad.mercadopago.TransaccionMercadoPago;
import entidad.pagoonline.DetallePagoOnline;
import entidad.pagoonline.FormaPago;
import entidad.pagoonline.PagoOnline;

import java.util.ArrayList;

import persistencia.PacienteDAL;
import persistencia.mercadopago.ConfiguracionMercadoPagoDAL;
import persistencia.mercadopago.MercadoPagoDAL;
import persistencia.pagoonline.PagoOnlineDAL;

/**
 * Implements both delegates so that the payment-form popup and the purchase task can report back
 * to this activity.
 */
public class FinalizarCompra extends AppCompatActivity implements SelectorFormasPago.SelectorFormasPagoActionDelegate, RealizarCompraTask.RealizarCompraTaskActionDelegate {


    private Persona persona;
    private Sucursal sucursal;
    private Turno turno;
    /**
     * Written by GenerarPagoOnline; it stays null until that task finishes, or stays null if it
     * fails, and realizarPedido refuses to continue while it is null.
     */
    private PagoOnline pagoOnline;
    /**
     * The last payment form chosen in the popup; null until the user picks one.
     */
    private FormaPago formaPago;
    private PagoOnline pagoOnlineResult;

    private ItemDetallePagoOnlineAdapter adaptador;
    private Picasso picasso;

    /**
     * -1 marks credit as not loaded. The credit label stays hidden for negative values, and any
     * positive amount exceeds -1, so paying with credit is refused until a real value arrives.
     */
    private float creditoDisponible = -1;


    /**
     * Loaded by ConfigurarPagoPedidoVenta when Mercado Pago is chosen; GenerarPagoMercadoPago
     * stops with an error while it is null.
     */
    private ConfiguracionMercadoPago configuracionMercadoPago = null;
    /**
     * Created by GenerarPagoMercadoPago. Its preference id starts the checkout, and its codigo is
     * used later when registering the payment status.
     */
    private TransaccionMercadoPago transaccionMercadoPago = null;
    /**
     * Request code for the checkout launch; onActivityResult only handles results carrying this
     * code.
     */
    public static final int RESULT_MERCADO_PAGO = 701;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_compra);

        Bundle extras = getIntent().getExtras();
        this.persona = (Persona) extras.get("persona");
        this.sucursal = (Sucursal) extras.get("sucursal");
        this.turno = (Turno) extras.get("turno");

        inicializarComponentes();
    }

    private void inicializarComponentes() {
        inicializarToolbar();
        createPicassoInstance();

        ListView lista = findViewById(R.id.listViewProductos);
        lista.setDivider(null);

        // The order is fetched off the UI thread; totals, item list and credit are filled in when
        // the task completes.
        new GenerarPagoOnline().execute();
    }

    private void inicializarToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Finalizar Compra");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.isotipo);
    }

    private void createPicassoInstance(){
        picasso = PicassoHandler.picassoBuilder(this);
    }

    /**
     * Called from GenerarPagoOnline.onPostExecute once pagoOnline has been set, or left null if
     * the load failed.
     */
    public void cargarPagoOnline(){
        if(pagoOnline != null) {
            TextView txtCostoProductos = findViewById(R.id.txtCostoProductos);
            TextView txtDescuento = findViewById(R.id.txtDescuento);
            TextView txtTotal = findViewById(R.id.txtTotal);

            float total = pagoOnline.getMonto();
            float descuento = pagoOnline.getDescuento();
            // The amount is treated as already net of the discount, so the subtotal is rebuilt by
            // adding the discount back. For example, monto 900 and descuento 100 show "$1000.0",
            // "-100.0" and "$900.0".
            float subTotal = total + descuento;

            txtCostoProductos.setText("$" + subTotal);
            txtDescuento.setText("-" + descuento);
            txtTotal.setText("$" + total);

            // With no positive discount the subtotal panel is hidden and only the total stays
            // visible.
            if(descuento <= 0){
                LinearLayout pnlSubTotal = findViewById(R.id.pnlSubTotal);
                pnlSubTotal.setVisibility(View.GONE);
            }

            completarLista(pagoOnline.getDetalles());
        }
        else{
            Toast.makeText(this, "Lo sentimos, no se encontro ningun pedido venta", Toast.LENGTH_LONG).show();
        }

    }

    private void completarLista(ArrayList<DetallePagoOnline> detalles){
        adaptador = new ItemDetallePagoOnlineAdapter(this, detalles, picasso);
        ListView lista = findViewById(R.id.listViewProductos);
        lista.setAdapter(adaptador);
    }

    private void cargarCreditoDisponible(float credito){
        TextView txtCreditoDisponible = findViewById(R.id.txtCreditoDisponible);
        // Hidden first so that a negative value, such as the -1 left by a failed load, never
        // shows; 0 is shown as "Credito disponible $0.0".
        txtCreditoDisponible.setVisibility(View.GONE);
        if(credito >= 0){
            txtCreditoDisponible.setVisibility(View.VISIBLE);
            txtCreditoDisponible.setText("Credito disponible $" + credito);
        }
    }

    private void configurarPagoMercadoPago(){
        new ConfigurarPagoPedidoVenta().execute();
    }

    public void abrirPopUpFormasPago(View v){
        // Passes this activity as the delegate; the chosen form comes back through
        // cargarFormaPago.
        SelectorFormasPago.abrirPopUpFormaPago(this, this, persona, sucursal);
    }

    @Override
    public void cargarFormaPago(FormaPago formaPago) {
        // A null selection is ignored and the previous form is kept.
        if(formaPago != null) {
            this.formaPago = formaPago;
            TextView seccionFormaPago = findViewById(R.id.txtSeleccionFormaPago);
            seccionFormaPago.setText(formaPago.getNombre());

            // 2: Mercado Pago
            if(formaPago.getCodigo() == 2){
                // The configuration is fetched right away so it is ready before confirmation. If
                // that load has not finished when the user confirms, GenerarPagoMercadoPago
                // reports that no configuration was found.
                configurarPagoMercadoPago();
            }
        }

    }


    public void realizarPedido(View v){

        if(pagoOnline != null){
            // 5: pago con credito disponible
            if (formaPago != null && formaPago.getCodigo() == 5 && pagoOnline.getMonto() > creditoDisponible) {
                Auxiliares.showAlertDialog(FinalizarCompra.this, null, "Lo sentimos, su credito no es suficiente para realizar la Compra", null);
            }
            else{
                showConfirmationDialogFinalizarCompra();
            }
        }
        else{
            Toast.makeText(this, "Lo sentimos no se pudo encontrar un Pedido de Venta", Toast.LENGTH_LONG).show();
        }
    }


    private void showConfirmationDialogFinalizarCompra() {

        // The confirmation dialog needs the appointment's patient for the prefilled contact data;
        // without one, tapping does nothing.
        if (turno != null && turno.getPaciente() != null) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            final View view = inflater.inflate(R.layout.content_confirmacion_pago_online, null);
            final TextView txtMontoAbonar = view.findViewById(R.id.txtMontoAbonar);
            TextView txtTitulo = view.findViewById(R.id.txtTituloConfirmacionDatos);
            final EditText txtMail = view.findViewById(R.id.txtMail);
            final EditText txtCelular = view.findViewById(R.id.txtCelular);

            // The patient's current mail and phone are prefilled; the values the user edits are
            // read only when Confirm is pressed.
            final String mailActual = turno.getPaciente().getMail();
            final String celularActual = turno.getPaciente().getCelular();

            String montoAbonar = "";
            if(pagoOnline != null){
                montoAbonar = "El monto a abonar es $" + pagoOnline.getMonto();
            }

            txtMontoAbonar.setText(montoAbonar);
            txtMail.setText(mailActual);
            txtCelular.setText(celularActual);

            final Button btnConfirmar = view.findViewById(R.id.btnConfirmar);
            final Button btnCancelar = view.findViewById(R.id.btnCancelar);

            dlgAlert.setView(view);
            final AlertDialog alertDialog = dlgAlert.create();
            // Touching outside does not close the dialog, so only the two buttons end it.
            alertDialog.setCanceledOnTouchOutside(false);


            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For an empty field, getText().toString() gives an empty string, not null.
                    String mail = txtMail.getText().toString();
                    String celular = txtCelular.getText().toString();


                    // Both branches dismiss the dialog, so it cannot be confirmed a second time.
                    if(formaPago != null && formaPago.getCodigo() == 2){
                        // The current order is passed as the order to charge; checkout starts only
                        // after the transaction comes back.
                        new GenerarPagoMercadoPago(mail, celular, pagoOnline).execute();
                        alertDialog.dismiss();
                    }
                    else{
                        // The purchase result comes back through cargarResultadoRealizarCompra.
                        new RealizarCompraTask(FinalizarCompra.this, FinalizarCompra.this, persona, pagoOnline, formaPago, mail, celular).execute();
                        alertDialog.dismiss();
                    }

                }
            });
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }


    @Override
    public void cargarResultadoRealizarCompra(PagoOnline pagoOnlineResult, String titulo, String descripcion, boolean exito, String mensajeError) {
        this.pagoOnlineResult = pagoOnlineResult;
        if(exito){
            finalizarWithResult("Compra Realizada con Exito", formaPago.getMensajeExitoPagoOnline());
        }
        else{
            if(mensajeError != null){
                Auxiliares.showAlertDialog(this, null, mensajeError, null);
            }
        }
    }


    /**
     * Needs configuracionMercadoPago loaded for the public key; the checkout result returns to
     * onActivityResult under RESULT_MERCADO_PAGO.
     */
    private void startMercadoPagoCheckout(TransaccionMercadoPago transaccionMercadoPago){

        String publicKey = configuracionMercadoPago.getMercadoPagoPublicKey();
        String preferenceId = transaccionMercadoPago.getMercadoPagoPreferenceId();


        new MercadoPagoCheckout.Builder(publicKey, preferenceId).build().startPayment(this, RESULT_MERCADO_PAGO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_MERCADO_PAGO) {
            // 7: resultado de pago devuelto por el checkout de Mercado Pago
            if (resultCode == 7) {
                final Payment payment = (Payment) data.getSerializableExtra("EXTRA_PAYMENT_RESULT");

                // The payment status is recorded on the server off the UI thread.
                new RegistrarEstadoPagoMercadoPago(payment).execute();
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel only shows an alert when the checkout attached an error; a plain user
                // cancel is silent.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("EXTRA_ERROR")) {
                    final MercadoPagoError mercadoPagoError = (MercadoPagoError) data.getSerializableExtra("EXTRA_ERROR");
                    Auxiliares.showAlertDialog(FinalizarCompra.this, null, "Error: " + mercadoPagoError.getMessage(), null);
                }
            }
        }
        // Runs for every request code, so results meant for other handlers still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The caller receives the title and description as "titulo" and "descripcion" extras along
     * with RESULT_OK.
     */
    public void finalizarWithResult(String titulo, String descripcion) {
        Intent intent = new Intent();
        intent.putExtra("titulo", titulo);
        intent.putExtra("descripcion", descripcion);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }





    /**
     * Records a checkout result on the server and decides whether the purchase ended. A null
     * payment or null status leaves exito false and mensaje null, so nothing is shown.
     */
    class RegistrarEstadoPagoMercadoPago extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private Payment payment = null;
        private String mensaje;
        private boolean exito = false;


        public RegistrarEstadoPagoMercadoPago(Payment payment){
            this.payment = payment;
        }

        @Override
        protected void onPreExecute() {

            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(FinalizarCompra.this);
            dialog.setMessage("Registrando Pago...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                if(payment != null) {
                    String estado = payment.getPaymentStatus();
                    if (estado != null) {
                        // Success depends only on the status being "approved", in any letter case,
                        // whether or not the server registration works.
                        boolean estadoAprobado = estado.equalsIgnoreCase("approved");
                        boolean registrado = false;

                        // Registration is attempted only when a transaction exists. Without one,
                        // registrado stays false and an approved payment gets the warning message.
                        if (transaccionMercadoPago != null) {
                            registrado = MercadoPagoDAL.registrarEstadoPago(persona, transaccionMercadoPago.getCodigo(), estado, pagoOnline);
                        }

                        if (estadoAprobado) {
                            exito = true;
                            // For example, an approved payment that was not registered still sets
                            // exito, but the warning replaces the normal description.
                            if (!registrado) {
                                mensaje = "El pago fue Aprobado. \nPero ocurrio un error al registrarlo en el Servidor. \nPor favor enviar el comprobante del pago.";
                            }
                        } else {
                            mensaje = "Lo sentimos, el pago no se realizo (estado: " + estado + ")";
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mensaje = "Error: " + ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (exito) {
                // The default description is the form's own text; a warning set during
                // registration overrides it.
                String msj = formaPago.getDescripcion();
                if(mensaje != null){
                    msj = mensaje;
                }
               finalizarWithResult("Compra Realizada con Exito", msj);
            } else {
                // A status that is not approved says the payment was not made; the screen stays open.
                if (mensaje != null) {
                    Auxiliares.showAlertDialog(FinalizarCompra.this, null, mensaje, null);
                }
            }
        }
    }







    /**
     * Creates the Mercado Pago transaction for the order and launches checkout when it has a
     * preference id. The constructor's third argument is the order to charge, and this field
     * shadows the activity's field of the same name.
     */
    class GenerarPagoMercadoPago extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String emailDestinatario = null;
        private String celularDestinatario = null;
        private PagoOnline pagoOnlineResult;
        private String mensajeError;


        public GenerarPagoMercadoPago(String emailDestinatario, String celularDestinatario, PagoOnline pagoOnlineResult){
            this.emailDestinatario = emailDestinatario;
            this.celularDestinatario = celularDestinatario;
            this.pagoOnlineResult = pagoOnlineResult;
        }

        @Override
        protected void onPreExecute() {

            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(FinalizarCompra.this);
            dialog.setMessage("Generando Pago...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // The checks run in order and each returns early, so only the first missing input
                // is reported.
                if(configuracionMercadoPago == null){
                    mensajeError = "No se encontro una configuracion de Pago";
                    return null;
                }

                if(pagoOnlineResult == null){
                    mensajeError = "Error no se encontro ninguna Orden de Venta";
                    return null;
                }

                if(emailDestinatario == null){
                    mensajeError = "Error el email es Requerido";
                    return null;
                }

                // The patient's document number is sent only when the appointment has a patient;
                // otherwise null goes to the server.
                String pacienteDocumentoNro = null;
                if(turno != null && turno.getPaciente() != null){
                    pacienteDocumentoNro = turno.getPaciente().getDocumentoNro();
                }

                // Assigns the activity field, which startMercadoPagoCheckout and
                // RegistrarEstadoPagoMercadoPago read later.
                transaccionMercadoPago = MercadoPagoDAL.generarSolicitudPagoOnline(persona, configuracionMercadoPago.getSucursalId(), pagoOnlineResult, configuracionMercadoPago.getConfiguracionMercadoPagoId(), emailDestinatario, celularDestinatario, pacienteDocumentoNro);

            } catch (Exception ex) {
                ex.printStackTrace();
                mensajeError = "Error: " + ex.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The checkout check below runs regardless of this, so an error alert can be followed
            // by the generic failure alert.
            if (mensajeError != null) {
                Auxiliares.showAlertDialog(FinalizarCompra.this, null, mensajeError, null);
            }

            // A null or empty preference id means there is nothing to pay through, so checkout is
            // not started.
            if(transaccionMercadoPago != null && transaccionMercadoPago.getMercadoPagoPreferenceId() != null && !transaccionMercadoPago.getMercadoPagoPreferenceId().isEmpty()){
                startMercadoPagoCheckout(transaccionMercadoPago);
            }
            else{
                Auxiliares.showAlertDialog(FinalizarCompra.this, null,  "Lo sentimos, no se pudo generar la solicitud de Pago", null);
            }
        }
    }




    /**
     * Loads the Mercado Pago configuration for this person and branch into the activity field;
     * only errors are shown on screen.
     */
    class ConfigurarPagoPedidoVenta extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String mensajeError;


        @Override
        protected void onPreExecute() {

            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(FinalizarCompra.this);
            dialog.setMessage("Configurando Carrito...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {

                configuracionMercadoPago = ConfiguracionMercadoPagoDAL.traerConfiguracionMercadoPago(persona, sucursal);



            } catch (Exception ex) {
                ex.printStackTrace();
                mensajeError = "Error: " + ex.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (mensajeError != null) {
                Auxiliares.showAlertDialog(FinalizarCompra.this, null, mensajeError, null);
            }
        }
    }


    /**
     * Loads the available credit into creditoDisponible. On an exception the field keeps its
     * previous value, -1 at first, so the label stays hidden.
     */
    class CargarCreditoDisponible extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String mensajeError;


        @Override
        protected void onPreExecute() {

            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(FinalizarCompra.this);
            dialog.setMessage("Cargando credito disponible...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                creditoDisponible = PacienteDAL.obtenerCreditoDisponible(persona, sucursal);
            } catch (Exception ex) {
                ex.printStackTrace();
                mensajeError = "Error: " + ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The label is updated before any error alert is shown.
            cargarCreditoDisponible(creditoDisponible);

            if (mensajeError != null) {
                Auxiliares.showAlertDialog(FinalizarCompra.this, null, mensajeError, null);
            }
        }
    }




    /**
     * Requests the order for this person, branch and appointment, then shows it. If the request
     * throws, pagoOnline stays null, so cargarPagoOnline shows its toast as well as the error
     * alert.
     */
    class GenerarPagoOnline extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String mensajeError;



        @Override
        protected void onPreExecute() {

            System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());
            dialog = new ProgressDialog(FinalizarCompra.this);
            dialog.setMessage("Generando pago online...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {

                pagoOnline = PagoOnlineDAL.generarPagoOnline(persona, sucursal, turno);


            } catch (Exception ex) {
                ex.printStackTrace();
                mensajeError = "Error: " + ex.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            cargarPagoOnline();

            if (mensajeError != null) {
                Auxiliares.showAlertDialog(FinalizarCompra.this, null, mensajeError, null);
            }


            // The credit load starts only after the order load ends, whether or not it succeeded,
            // so the two progress dialogs never overlap.
            new CargarCreditoDisponible().execute();
        }
    }

}
