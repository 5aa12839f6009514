/*
 * Builds the two codes tied to an authorized invoice code (CAE): a digit string ending in a check
 * digit, and a URL whose query parameter p carries the invoice data as base64-encoded JSON. Both
 * return an empty string when the CAE is null or empty, and otherwise throw an Exception naming
 * the first invalid field. calcularDigitoVerificador supplies the check digit, and the QR data is
 * held in the private FacturacionAfipEntidad, which Jackson serializes through its getters.
 */
package utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

public class FacturacionAfipUtils {

    public static String calcularCodigoBarrasAfip(String cae, Date caeVencimiento, String cuit, int cbteTipo, int ptoVta) throws Exception {
        String codigoBarras = "";

        if (cae == null || cae.isEmpty()) { // no hubo facturación
            return codigoBarras;
        }
        // agregamos los TipoComprobante y PuntoVenta al codigo de barras
        if (cae == null || cae.isEmpty()) { // no hubo facturación
            return "";
        }
        if (cuit == null || (cuit.length() != 11 && cuit.length() != 8)) {
            throw new Exception("Error: Cuit debe ser de tamaño 11 o 8");
        }
        if (cbteTipo <= 0) {
            throw new Exception("Error: Falta el Tipo Factura");
        }
        if (ptoVta <= 0) {
            throw new Exception("Error: Falta el Punto Venta");
        }
        if (cae == null || cae.length() != 14) {
            throw new Exception("Error: CAE debe ser de tamaño 14");
        }
        if (caeVencimiento == null) {
            throw new Exception("Error: No Existe Fecha Vencimiento CAE");
        }
        // armamos el codigo de barras
        String codigoSinVerificador = cuit
                + String.format("%03d", cbteTipo)
                + String.format("%05d", ptoVta)
                + cae
                + DateUtils.formatearFecha(caeVencimiento, "yyyyMMdd");
        // The digits run CUIT, type padded to 3, point of sale padded to 5, CAE, then expiry as
        // yyyyMMdd. With an 11-digit CUIT that is 11 + 3 + 5 + 14 + 8 = 41 digits, and the check
        // digit makes 42. A type over 999 or a point of sale over 99999 is not cut, so the code
        // grows longer.
        String verificador = "" + calcularDigitoVerificador(codigoSinVerificador);
        codigoBarras = codigoSinVerificador + verificador;
        return codigoBarras;
    }

    /**
     * Weights digits by 1-based position: odd positions count three times and even ones once, and
     * the result is what brings the total up to a multiple of 10. For "123", odd 1 + 3 = 4, times
     * 3 is 12, plus even 2 gives 14, and 10 - 4 = 6. A total ending in 0 gives 10, which becomes 0
     * below.
     */
    private static int calcularDigitoVerificador(String codigoBarra) {
        int codValor_NO_PO = 0;// suma de las posiciones impares
        int codvalor_PO = 0; // suma de las posiciones pares
        int DigitoVerificador = 0;
        int posicion = 1;
        while (posicion <= codigoBarra.length()) {
            int number = Character.getNumericValue(codigoBarra.charAt(posicion - 1));
            // separamos las posiciones pares de las impares
            if (posicion % 2 == 0) {
                codvalor_PO += number;
            } else {
                codValor_NO_PO += number;
            }
            posicion++;
        }
        codValor_NO_PO *= 3;
        DigitoVerificador = 10 - ((codvalor_PO + codValor_NO_PO) % 10);
        if (DigitoVerificador == 10) {
            DigitoVerificador = 0;
        }
        return DigitoVerificador;
    }

    /**
     * Dashes are stripped before the length check, so a CUIT written with two dashes passes as 11
     * digits. Unlike the barcode, this uses the issue date, formatted yyyy-MM-dd.
     */
    public static String generarURLCodigoQRAfip(String cae, Date fecha, String cuit, int cbteTipo, int ptoVta, long cbteNro, float importe, long docNro) throws Exception {
        if (cuit != null) {
            cuit = cuit.replace("-", "");
        }
        // 1 - generamos la url
        String filePage = "";
        /*
         * datos importantes ver: int tipoDocRec - nroDocRec - tipoCodAut
         * (string)
         */
        if (cae == null || cae.isEmpty() || cae == null || cae.isEmpty()) { // no hubo facturación
            return filePage;
        }
        if (cuit == null || (cuit.length() != 11 && cuit.length() != 8)) {
            throw new Exception("Error: Cuit debe ser de tamaño 11 o 8");
        }
        if (cbteTipo <= 0) {
            throw new Exception("Error: Falta el Tipo Factura");
        }
        if (ptoVta <= 0) {
            throw new Exception("Error: Falta el Punto Venta");
        }
        if (cae.length() != 14) {
            throw new Exception("Error: CAE debe ser de tamaño 14");
        }
        if (fecha == null) {
            throw new Exception("Error: No Existe Fecha Emisión");
        }
        String fechaStr = DateUtils.formatearFecha(fecha, "yyyy-MM-dd");
        // CUIT and CAE become numbers, so they appear unquoted in the JSON. ver, moneda, ctz,
        // tipoDocRec and tipoCodAut get the same fixed values on every call, and the rest come
        // from the arguments.
        long cuitLong = StringsUtils.convertStringToLong(cuit);
        long caeLong = StringsUtils.convertStringToLong(cae);
        // generamos la Entidad QR
        FacturacionAfipEntidad faEntidad
                = new FacturacionAfipEntidad(1,
                        fechaStr,
                        cuitLong,
                        ptoVta,
                        cbteTipo,
                        cbteNro,
                        importe,
                        "PES",
                        1,
                        80,
                        docNro,
                        "E",
                        caeLong
                );
        // 2 - codificamos a base64 el objeto y recién concatenamos la url con lo generado anteiormente
        // el resultado final debería ser el comprobante en la base64
        filePage = "https://www.afip.gob.ar/fe/qr/?p=" + StringsUtils.encodeToBase64(new ObjectMapper().writeValueAsString(faEntidad));
        return filePage;
    }

    // Entidad para Facturación Afip Código QR
    private static class FacturacionAfipEntidad {

        private int ver;
        private String fecha;
        private long cuit;
        private int ptoVta;
        private int tipoCmp;
        private long nroCmp;
        private float importe;
        private String moneda;
        private float ctz;
        private int tipoDocRec;
        private long nroDocRec;
        private String tipoCodAut;
        private long codAut;

        public FacturacionAfipEntidad() {
        }

        public FacturacionAfipEntidad(int ver, String fecha, long cuit, int ptoVta, int tipoCmp, long nroCmp, float importe, String moneda, float ctz, int tipoDocRec, long nroDocRec, String tipoCodAut, long codAut) {
            this.ver = ver;
            this.fecha = fecha;
            this.cuit = cuit;
            this.ptoVta = ptoVta;
            this.tipoCmp = tipoCmp;
            this.nroCmp = nroCmp;
            this.importe = importe;
            this.moneda = moneda;
            this.ctz = ctz;
            this.tipoDocRec = tipoDocRec;
            this.nroDocRec = nroDocRec;
            this.tipoCodAut = tipoCodAut;
            this.codAut = codAut;
        }

        /**
         * Jackson takes the JSON keys from these getters, so renaming one renames a key in the
         * encoded payload.
         */
        public int getVer() {
            return ver;
        }

        public String getFecha() {
            return fecha;
        }

        public long getCuit() {
            return cuit;
        }

        public int getPtoVta() {
            return ptoVta;
        }

        public int getTipoCmp() {
            return tipoCmp;
        }

        public long getNroCmp() {
            return nroCmp;
        }

        public float getImporte() {
            return importe;
        }

        public String getMoneda() {
            return moneda;
        }

        public float getCtz() {
            return ctz;
        }

        public int getTipoDocRec() {
            return tipoDocRec;
        }

        public long getNroDocRec() {
            return nroDocRec;
        }

        public String getTipoCodAut() {
            return tipoCodAut;
        }

        public long getCodAut() {
            return codAut;
        }

    }
}
