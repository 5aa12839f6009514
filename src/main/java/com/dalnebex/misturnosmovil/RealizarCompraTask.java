/*
 * Completes an online purchase in the background. onPreExecute shows a progress dialog,
 * doInBackground validates the inputs in order and sends the order through
 * PagoOnlineDAL.actualizarPagoOnline, and onPostExecute closes the dialog and reports the result.
 * The result, success flag and message reach the caller through RealizarCompraTaskActionDelegate.
 * The task builds a ProgressDialog on the given activity, so it has to be started where UI calls
 * are allowed.
 */
package com.dalnebex.misturnosmovil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import entidad.Persona;
import entidad.pagoonline.FormaPago;
import entidad.pagoonline.PagoOnline;

import persistencia.pagoonline.PagoOnlineDAL;

public class RealizarCompraTask extends AsyncTask<Void, Void, Void> {
    private PagoOnline pagoOnline;
    private Persona persona;
    private Activity activity;
    private ProgressDialog dialog;
    private RealizarCompraTaskActionDelegate actionDelegate;
    private FormaPago formaPago;
    /**
     * Holds what the DAL returns and stays null on any failure.
     */
    private PagoOnline pagoOnlineResult;
    /**
     * Becomes true only when the DAL returns a non-null result.
     */
    private boolean transaccionOK= false;
    /**
     * Stays null when activity is null, because no branch sets it in that case.
     */
    private String msj;
    private String emailModificado;
    private String celularModificado;

    public RealizarCompraTask(Activity activity, RealizarCompraTaskActionDelegate actionDelegate, Persona persona, PagoOnline pagoOnline, FormaPago formaPago, String emailModificado, String celularModificado) {
        this.activity = activity;
        this.actionDelegate = actionDelegate;
        this.persona = persona;
        this.pagoOnline = pagoOnline;
        this.formaPago = formaPago;
        this.emailModificado = emailModificado;
        this.celularModificado = celularModificado;
    }


    @Override
    protected void onPreExecute() {
        System.out.println("INICIOOOO AsyncTask!!!!! ::: " + getClass());

        dialog= new ProgressDialog(activity);
        dialog.setMessage("Finalizando Compra...");
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            // Each check sets the message for the first missing input: user, then order details,
            // then payment method.
            if(activity != null){
                if(persona != null){
                    if(pagoOnline != null && pagoOnline.getDetalles() != null && pagoOnline.getDetalles().size() > 0){
                        if(formaPago != null){
                            // Unlike the description, the payment method set here stays on the
                            // caller's PagoOnline after the call.
                            pagoOnline.setFormaPago(formaPago);
                            // "Pedido" with forma "Tarjeta" is sent as "Pedido - Tarjeta"; the passed
                            // PagoOnline gets its own description back, so a retry adds one suffix.
                            String descripcion = pagoOnline.getDescripcion();
                            pagoOnline.setDescripcion(descripcion + " - " + formaPago.getNombre());
                            try {
                                pagoOnlineResult = PagoOnlineDAL.actualizarPagoOnline(persona,pagoOnline,emailModificado,celularModificado);
                            } finally {
                                pagoOnline.setDescripcion(descripcion);
                            }
                            if(pagoOnlineResult != null){
                                transaccionOK = true;
                                msj = "Compra realizada con exito";
                            } else {
                                msj = "Lo sentimos, no se pudo crear el Pedido de venta";
                            }
                        } else{
                            msj = "Por favor, seleccione una Forma de Pago";
                        }

                    } else{
                        msj = "Error al crear Pedido Venta";
                    }
                } else{
                    msj = "Error: Usuario no encontrado";
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            msj = "Error: " + ex.getMessage();
        }
        return null;
    }




    @Override
    protected void onPostExecute(Void result) {
        System.out.println("FINALIZOOOO AsyncTask!!!!! ::: " + getClass());


        super.onPostExecute(result);
        // The dialog is dismissed only if it is still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // The delegate is optional. When present, it always receives the outcome, including
        // failures where pagoOnline is null.
        if(actionDelegate != null){
            actionDelegate.cargarResultadoRealizarCompra(pagoOnlineResult,emailModificado,celularModificado,transaccionOK,msj);
        }
    }

    /**
     * Called from onPostExecute, so its implementation runs on the UI thread and can update views.
     */
    public interface RealizarCompraTaskActionDelegate {
        void cargarResultadoRealizarCompra(PagoOnline pagoOnline, String emailModificado, String celularModificado, boolean transaccionOK, String msj);
    }
}
