/*
 * Describes a patient registered under one client: identity, contact, location, insurance and
 * activity fields with plain accessors. Birth and log dates are stored as Date and, as in
 * Notificacion, offer a String pair converted through DateUtils beside a raw Date pair. A few
 * helpers derive display values from those fields: the full name, the age in years, the preferred
 * phone and a digits-only WhatsApp number. Persona filters lists of these records by the cliente
 * field.
 */
package entidad;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import utils.DateUtils;

public class Paciente
        implements Serializable
{
    /**
     * Only read and written through its accessors in this class.
     */
    private boolean debeEliminarse;
    public boolean isDebeEliminarse() {
        return debeEliminarse;
    }

    public void setDebeEliminarse(boolean debeEliminarse) {
        this.debeEliminarse = debeEliminarse;
    }

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; changing it
     * makes previously written streams fail to deserialize.
     */
    private static final long serialVersionUID = -6849794470754667710L;
    public int codigo;
    public int getCodigo(){ return codigo; }
    public void setCodigo(int codigo){ this.codigo = codigo; }
    /**
     * Nombre del Paciente
     */
    public String nombre;
    public String getNombre(){ return nombre; }
    public void setNombre(String nombre){ this.nombre = nombre; }

    /**
     * Apellido del Paciente
     */
    public String apellido;
    public String getApellido(){ return apellido; }
    public void setApellido(String apellido){ this.apellido = apellido; }
    /**
     * Nro Documento del paciente
     */
    private String documentoNro;
    public String getDocumentoNro(){ return documentoNro; }
    public void setDocumentoNro(String documentoNro){ this.documentoNro = documentoNro; }

    /**
     * Nro Celular del Paciente
     */
    private String celular;
    public String getCelular(){ return celular; }
    public void setCelular(String celular){ this.celular = celular; }

    /**
     * Latitud de la ubicacion del pasiente
     */
    private double latitud;
    public double getLatitud(){ return latitud; }
    public void setLatitud(double latitud){ this.latitud = latitud; }

    /**
     * Longitud de la ubicacion del paciente
     */
    private double longitud;
    public double getLongitud(){ return longitud; }
    public void setLongitud(double longitud){ this.longitud = longitud; }

    /**
     * Direccion del Paciente
     */
    private String direccion;
    public String getDireccion(){ return direccion; }
    public void setDireccion(String direccion){ this.direccion = direccion; }

    /**
     * Sexo del paciente
     */
    private String sexo;
    public String getSexo(){ return sexo; }
    public void setSexo(String sexo){ this.sexo = sexo; }

    /**
     * Numero de telefono del paciente
     */
    private String telefono;
    public String getTelefono(){ return telefono; }
    public void setTelefono(String telefono){ this.telefono = telefono; }

    /**
     * Tipo de documento del paciente
     */
    private TipoDocumento tipoDocumento;
    public TipoDocumento getTipoDocumento(){ return tipoDocumento; }
    public void setTipoDocumento(TipoDocumento tipoDocumento){ this.tipoDocumento = tipoDocumento; }

    /**
     * Nro de Historia Clinica del Paciente
     */
    private String hC;
    public String gethC(){ return hC; }
    public void sethC(String hC){ this.hC = hC; }

    /**
     * Mutual del paciente
     */
    private Mutual mutual;
    public Mutual getMutual(){return this.mutual; }
    public void setMutual(Mutual mutual){ this.mutual = mutual; }

    /**
     * Id del Cliente en cuyo sistema esta cargado el paciente
     */
    private int cliente;
    /**
     * Persona.filtrarPacientes and esClienteDe compare this value for equality with the requested
     * client id.
     */
    public int getCliente() { return cliente; }
    public void setCliente(int cliente){this.cliente = cliente; }

    /**
     * Nro de Afiliado a mutual del paciente
     */
    private String mutualAfiliado;
    public String getMutualAfiliado() { return mutualAfiliado; }
    public void setMutualAfiliado(String mutualAfiliado){this.mutualAfiliado = mutualAfiliado; }

    /**
     * Descripcion del Plan del Afiliado
     */
    private String mutualPlan;
    public String getMutualPlan(){ return mutualPlan; }
    public void setMutualPlan(String mutualPlan){ this.mutualPlan = mutualPlan; }

    private String mutualCodigoSeguridad;
    public String getMutualCodigoSeguridad(){ return mutualCodigoSeguridad; }
    public void setMutualCodigoSeguridad(String mutualCodigoSeguridad){ this.mutualCodigoSeguridad = mutualCodigoSeguridad; }

    private boolean activo;
    public boolean isActivo(){ return activo; }
    public void setActivo(boolean activo){this.activo= activo; }

    private String mail;
    /**
     * Never returns null: a missing mail becomes the empty string and a present one loses
     * surrounding spaces. As a result Persona.obtenerMails can collect empty entries, which
     * obtenerMetodosContacto later skips.
     */
    public String getMail(){
        if (this.mail != null) {
            return this.mail.trim();
        } else {
            return "";
        }
    }
    public void setMail(String mail){ this.mail = mail; }

    private int usuarioChatId;
    public int getUsuarioChatId() { return this.usuarioChatId; }
    public void setUsuarioChatId(int usuarioChatId){ this.usuarioChatId = usuarioChatId; }

    private String observacion;
    public String getObservacion() { return this.observacion; }
    public void setObservacion(String observacion){ this.observacion = observacion; }

    private Date fechaNacimiento;
    /**
     * The String getter and setter convert through DateUtils, while the Date pair bypasses
     * conversion; edad reads the stored Date directly.
     */
    public String getFechaNacimiento() {return  DateUtils.convertDateToStringNet(this.fechaNacimiento);}
    public Date getDateFechaNacimiento() {return this.fechaNacimiento;}
    public void setFechaNacimiento(String fecha) { this.fechaNacimiento = DateUtils.obtenerDateFromMiliseconds(fecha);}
    public void setDateFechaNacimiento(Date fecha) { this.fechaNacimiento = fecha;}

    private Date logFecha;
    public String getLogFecha() {return  DateUtils.convertDateToStringNet(this.logFecha);}
    public Date getDateLogFecha() {return this.logFecha;}
    public void setLogFecha(String fecha) { this.logFecha = DateUtils.obtenerDateFromMiliseconds(fecha);}
    public void setDateLogFecha(Date fecha) { this.logFecha = fecha;}

    /**
     * Builds "apellido nombre", for example "Gomez Ana". A missing part is skipped, so only an
     * apellido yields "Gomez " with a trailing space, and neither yields "".
     */
    public String nombre(){
        String nombre = "";
        if (this.getApellido() != null){
            nombre = this.getApellido() + " ";
        }
        if (this.getNombre() != null){
            nombre = nombre + this.getNombre();
        }
        return nombre;
    }

    /**
     * Treats the milliseconds lived as an instant after the 1970 epoch and reads its year. Someone
     * born 30 years and a few days ago lands in 2000 and gets 30. The calendar uses the default
     * time zone, and -1 means no birth date.
     */
    public int edad()
    {
        int edad = -1;
        if (this.fechaNacimiento != null) {
            long delta = System.currentTimeMillis() - this.fechaNacimiento.getTime();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(delta);
            edad = calendar.get(Calendar.YEAR) - 1970;
        }
        return edad;
    }

    public String telefonos()
    {
        String telefonos = "";
        // A celular that is non-null and non-empty wins over telefono; text made only of spaces
        // still counts as present.
        if (this.celular != null && !this.celular.equalsIgnoreCase("")){
            telefonos = "" + this.celular;
        } else {
            if (this.telefono != null && !this.telefono.equalsIgnoreCase("")){
                telefonos = this.telefono;
            }
        }
        return telefonos;
    }

    /**
     * Returns the mobile number as digits for WhatsApp, or "" when there is no celular.
     */
    public String obtenerWhatsApp()
    {
        String telefonoWhatsApp = "";
        if (this.celular != null && !this.celular.equalsIgnoreCase("")){
            String celularOld = this.celular.trim();
            // For example, "3511234567" becomes "+5493511234567" and then "5493511234567" once
            // every plus sign is removed. A number written as "54..." without the plus also gets
            // the prefix.
            if (!celularOld.startsWith("+54")) {
                // Agrega el codigo de pais y el 9 de celular
                celularOld = "+549" + celularOld;
            }
            telefonoWhatsApp = celularOld != null ? celularOld.replace("+", "") : celularOld;
        }
        return telefonoWhatsApp;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
