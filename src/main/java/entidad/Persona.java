/*
 * Represents a person who may be linked to several patient and provider records, possibly under
 * different clients. Contact data is not stored on the person itself: mails, mobiles and birth
 * dates are gathered from the linked records after filtrarPacientes and filtrarPrestadores narrow
 * them to one client, where a positive Propiedades.clienteId overrides the requested id. The
 * single-value getters take the first match and retry across all clients when a specific client
 * has none. The map builders pair each real value with a masked copy that hides middle characters
 * or the month and year.
 */
package entidad;

import bussines.Propiedades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import utils.DateUtils;

public class Persona
        implements Serializable
{
    /**
     * Fixed so serialized instances remain readable after recompiling; changing it breaks reading
     * of streams already written.
     */
    private static final long serialVersionUID = -6849794470754667710L;

    private int codigo;
    public int getCodigo(){ return this.codigo; }
    public void setCodigo(int codigo){ this.codigo = codigo; }

    /**
     * Nombre de la persona
     */
    private String nombre;
    public String getNombre(){ return nombre; }
    public void setNombre(String nombre){ this.nombre = nombre; }

    /**
     * Apellido de la persona
     */
    private String apellido;
    public String getApellido(){ return apellido; }
    public void setApellido(String apellido){ this.apellido = apellido; }


    /**
     * Tipo de documento de la persona
     */
    private TipoDocumento tipoDocumento;
    public TipoDocumento getTipoDocumento(){ return tipoDocumento; }
    public void setTipoDocumento(TipoDocumento tipoDocumento){ this.tipoDocumento = tipoDocumento; }

    /**
     * Nro Documento de la persona
     */
    private String nroDocumento;
    public String getNroDocumento(){ return nroDocumento; }
    public void setNroDocumento(String nroDocumento){ this.nroDocumento = nroDocumento; }

    public Persona(int codigo, String nombre, String apellido, TipoDocumento tipoDocumento, String nroDocumento, String sexo, Usuario usr) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.apellido = apellido;
        this.tipoDocumento = tipoDocumento;
        this.nroDocumento = nroDocumento;
        this.sexo = sexo;
        this.usr = usr;
    }

    public Persona(){
    }

    /**
     * Sexo de la persona
     */
    public String sexo;

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }



/**
     * Listado de pctes asociados a la persona
     */
    private ArrayList<Paciente> pacientes;
    private ArrayList<Paciente> getPacientes() { return pacientes; }
    private void setPacientes(ArrayList<Paciente> pacientes){ this.pacientes = pacientes; }

    /**
     * Listado de prestadores asociados a la persona
     */
    private ArrayList<Prestador> prestadores;
    public ArrayList<Prestador> getPrestadores() { return prestadores; }
    public void setPrestadores(ArrayList<Prestador> prestadores){ this.prestadores = prestadores; }


    /**
     * Informacion del usuario de la persona (si es que tiene)
     */
    private Usuario usr;
    public Usuario getUsr(){ return usr; }
    public void setUsr(Usuario usr) { this.usr = usr; }


    private String ocultarEmail(final String email){
        String emailOculto = null;
        if (email != null) {
            String[] partsEmail  = email.split("@");
            if (partsEmail != null && partsEmail.length >= 2) {
                String userName = partsEmail[0];
                int posFin = userName.length() - 2;
                emailOculto = "";
                for (int pos = 0; pos < userName.length(); pos++) {
                    if (pos > 2 && pos < posFin) {
                        emailOculto = emailOculto + "*";
                    } else {
                        emailOculto = emailOculto + userName.charAt(pos);
                    }
                }
                emailOculto = emailOculto + "@" + partsEmail[1];
            }
        }
        return emailOculto;
    }

    /**
     * Masks the same positions as ocultarEmail over the whole number: "3511234567" becomes
     * "351*****67".
     */
    private String ocultarCelular(final String celular){
        String celularOculto = null;
        if (celular != null) {
            int posFin = celular.length() - 2;
            celularOculto = "";
            for (int pos = 0; pos < celular.length(); pos++) {
                if (pos > 2 && pos < posFin) {
                    celularOculto = celularOculto + "*";
                } else {
                    celularOculto = celularOculto + celular.charAt(pos);
                }
            }
        }
        return celularOculto;
    }

    /**
     * Keeps only the day, zero-padded to two digits, so "5/3/1990" becomes "05/mm/yyyy"; text with
     * fewer than three slash-separated parts gives null.
     */
    private String ocultarFechaNacimiento(String fechaNacimiento){
        String fechaOculta = null;
        if (fechaNacimiento != null){
        String [] partesFecha = fechaNacimiento.split("/");
            if (partesFecha != null && partesFecha.length >= 3){
                fechaOculta = partesFecha[0];
                if (fechaOculta.length() == 1){
                    fechaOculta = "0" + fechaOculta;
                }
                fechaOculta = fechaOculta + "/mm/yyyy";
            }
        }
        return fechaOculta;
    }

    /**
     * Devuelve un mapa de cada mail y celular de la persona a su version oculta
     * @return
     */
    public HashMap<String, String> obtenerMetodosContacto(){
        // Asking with -1 gathers every client's records unless Propiedades.clienteId is set. Mails
        // and mobiles share one map keyed by the raw value, so repeats collapse, and empty or null
        // entries are left out.
        HashMap<String, String> metodosContacto = new HashMap<>();
        List<String> emails = obtenerMails(-1);
        int indice = 0, indiceMail = 0;
        if (emails != null){
            for (indiceMail = 0; indiceMail < emails.size(); indiceMail++){
                if (emails.get(indiceMail) != null && !emails.get(indiceMail).isEmpty()){
                     metodosContacto.put(emails.get(indiceMail), ocultarEmail(emails.get(indiceMail)));
                }
            }
        }
        indice = 0;
        List<String> celulares = obtenerCelulares(-1);
        if (celulares != null){
            for (indice = 0; indice < celulares.size(); indice++){
                if (celulares.get(indice) != null && !celulares.get(indice).isEmpty()){
                    metodosContacto.put(celulares.get(indice), ocultarCelular(celulares.get(indice)));
                }
            }
        }
        return metodosContacto;
    }

    /**
     * Formats each birth date as dd/MM/yyyy and maps it to the day-only mask, so two records born
     * on the same day give one entry; records without a birth date are skipped.
     */
    public HashMap<String, String> obtenerHashMapFechasNacimiento(){
       HashMap<String, String> fechas = new HashMap<>();
        List<Date> fechasNacimiento = obtenerFechasNacimiento(-1);
        if (fechasNacimiento != null){
            for (int indice = 0; indice < fechasNacimiento.size(); indice++){
                if (fechasNacimiento.get(indice)!= null){
                    String fecha = DateUtils.formatearFecha(fechasNacimiento.get(indice), "dd/MM/yyyy");
                    fechas.put(fecha, ocultarFechaNacimiento(fecha));
                }
            }
        }
        return fechas;
    }

    /**
     * Uses the same epoch-year arithmetic as Paciente.edad on the first birth date
     * obtenerFechaNacimiento finds, returning -1 when none is found.
     */
    public int obtenerEdad(int clienteId)
    {
        int edad = -1;
        Date fechaNacimiento = obtenerFechaNacimiento(clienteId);
        if (fechaNacimiento != null) {
            long delta = System.currentTimeMillis() - fechaNacimiento.getTime();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(delta);
            edad = calendar.get(Calendar.YEAR) - 1970;
        }
        return edad;
    }

    /**
     * When the given client has no records and the id is positive, retries with -1. The first
     * entry is returned as is, patients before providers, so the result is null when that first
     * record lacks a birth date even if a later one has it.
     */
    public Date obtenerFechaNacimiento(int clienteId){
        List<Date> fechas = obtenerFechasNacimiento(clienteId);
        if (fechas == null || fechas.size() == 0){
            if (clienteId > 0) {
                fechas = obtenerFechasNacimiento(-1);
            }
        }
        return fechas != null && fechas.size() > 0 ? fechas.get(0) : null;
    }


    /**
     * distinct runs separately over patients and over providers, so a date shared by both appears
     * twice, and null dates are kept.
     */
    public List<Date> obtenerFechasNacimiento(int clienteId){
        List<Paciente> pacientesFiltrados = filtrarPacientes(clienteId);
        List<Prestador> prestadoresFiltrados = filtrarPrestadores(clienteId);
        List<Date> fechas = new ArrayList<>();
        if (pacientesFiltrados != null){
            fechas.addAll(pacientesFiltrados.stream().map(e -> e.getDateFechaNacimiento()).distinct().collect(Collectors.toList()));
        }
        if (prestadoresFiltrados != null){
            fechas.addAll(prestadoresFiltrados.stream().map(e -> e.getDateFechaNacimiento()).distinct().collect(Collectors.toList()));
        }
        return fechas;
    }

    /**
     * Same fallback as obtenerFechaNacimiento; since Paciente.getMail never yields null, a first
     * patient without mail makes this return "".
     */
    public String obtenerMail(int clienteId){
        List<String> mails = obtenerMails(clienteId);
        if (mails == null || mails.size() == 0){
            if (clienteId > 0) {
                mails = obtenerMails(-1);
            }
        }
        return mails != null && mails.size() > 0 ? mails.get(0) : null;
    }

    public List<String> obtenerMails(int clienteId){
        List<Paciente> pacientesFiltrados = filtrarPacientes(clienteId);
        List<Prestador> prestadoresFiltrados = filtrarPrestadores(clienteId);
        List<String> mails = new ArrayList<>();
        if (pacientesFiltrados != null){
            mails.addAll(pacientesFiltrados.stream().map(e -> e.getMail()).distinct().collect(Collectors.toList()));
        }
        if (prestadoresFiltrados != null){
            mails.addAll(prestadoresFiltrados.stream().map(e -> e.getMail()).distinct().collect(Collectors.toList()));
        }
        return mails;
    }

    public String obtenerCelular(int clienteId){
        List<String> celulares = obtenerCelulares(clienteId);
        if (celulares == null || celulares.size() == 0){
            if (clienteId > 0) {
                celulares = obtenerCelulares(-1);
            }
        }
        return celulares != null && celulares.size() > 0 ? celulares.get(0) : null;
    }

    /**
     * Patient mobiles come before provider ones; unlike mails they are not trimmed or defaulted,
     * so patient entries can be null.
     */
    public List<String> obtenerCelulares(int clienteId){
        List<Paciente> pacientesFiltrados = filtrarPacientes(clienteId);
        List<Prestador> prestadoresFiltrados = filtrarPrestadores(clienteId);
        List<String> celulares = new ArrayList<String>();
        if (pacientesFiltrados != null){
            celulares.addAll(pacientesFiltrados.stream().map(e -> e.getCelular()).distinct().collect(Collectors.toList()));
        }
        if (prestadoresFiltrados != null){
            celulares.addAll(prestadoresFiltrados.stream().map(e -> e.getCelular()).distinct().collect(Collectors.toList()));
        }
        return celulares;
    }

    /**
     * Returns a new list, empty when pacientes is null. The id used is Propiedades.clienteId when
     * positive, otherwise the argument, and an effective id of zero or less keeps every patient.
     * With Propiedades.clienteId 0 and argument 7 only cliente 7 remains; with
     * Propiedades.clienteId 3 only cliente 3 remains, whatever the argument.
     */
    public List<Paciente> filtrarPacientes(int clienteId){
        List<Paciente> pacientesFiltrados = new ArrayList<>();
        // A one-element array lets the branches below assign the id while the lambda still
        // captures a final reference.
        final int [] clienteIdFinal = new int[]{-1};
        if (Propiedades.clienteId > 0){
            clienteIdFinal[0] = Propiedades.clienteId;
        } else {
            clienteIdFinal[0] = clienteId;
        }
        if (pacientes != null){
            pacientesFiltrados = pacientes.stream().filter(p -> clienteIdFinal[0] <= 0 || p.getCliente() == clienteIdFinal[0]).collect(Collectors.toList());
        }
        return pacientesFiltrados;
    }

    /**
     * Mirrors filtrarPacientes for providers, matching on getClienteId with the same override and
     * the same keep-all rule for ids of zero or less.
     */
    public List<Prestador> filtrarPrestadores(int clienteId){
        List<Prestador> prestadoresFiltrados = new ArrayList<>();
        final int [] clienteIdFinal = new int[]{-1};
        if (Propiedades.clienteId > 0){
            clienteIdFinal[0] = Propiedades.clienteId;
        } else {
            clienteIdFinal[0] = clienteId;
        }
        if (prestadores != null){
            prestadoresFiltrados = prestadores.stream().filter(p -> clienteIdFinal[0] <= 0 || p.getClienteId() == clienteIdFinal[0]).collect(Collectors.toList());
        }
        return prestadoresFiltrados;
    }

    /**
     * Checks patients only, not providers, and compares the raw argument without the
     * Propiedades.clienteId override; a null list gives false.
     */
    public boolean esClienteDe(int clienteId){
        if (pacientes != null){
            for (int indice = 0; indice < pacientes.size(); indice++){
                if (pacientes.get(indice).getCliente() == clienteId){
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

}
