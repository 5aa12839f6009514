/*
 * Checks the Swing, file and text helpers in utils, using the sample practices from
 * DlgEjemploPracticas. Tables are built with a fixed ten-column header whose second column holds
 * the code, and rows are read in view order, so assertions see whatever sort and column order is
 * active. Excel output goes to a JUnit temporary folder. The AFIP barcode and QR URL are checked
 * field by field, and the chat test swaps the Desktop peer so no browser opens.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import entidad.NomencladorPractica;
import interfaz.generic.DlgEjemploPracticas;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Swing helpers of utils on the example's entities. The WhatsApp test needs the X display:
 * run under xvfb-run.
 */
public class UtilidadesSwingTest {

    /**
     * A fresh folder for each test, deleted afterwards; the Excel test points FileUtils at it.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Runs before any test, because Desktop.getDesktop throws HeadlessException while headless is
     * true.
     */
    @BeforeClass
    public static void conPantalla() {
        // Robolectric sets java.awt.headless=true when it loads; Desktop needs the X display.
        System.setProperty("java.awt.headless", "false");
    }

    /**
     * Builds an empty model with the ten headers that cargarTabla fills in.
     */
    private static JTable tablaPracticas(ArrayList<NomencladorPractica> practicas) {
        JTable tabla = new JTable(new DefaultTableModel(new Object[]{"Objeto", "Código", "Cód. General", "Cód. Facturación",
            "Nombre", "Prestador", "Coseguro", "Importe", "Mercado Pago", "Cápita"}, 0));
        TableUtils.cargarTabla(practicas, tabla, false);
        return tabla;
    }

    /**
     * JTable.getValueAt takes view indices, so values come back in the sorter's row order and the
     * current column order.
     */
    private static ArrayList<Object> columna(JTable tabla, int columna) {
        ArrayList<Object> valores = new ArrayList<Object>();
        for (int i = 0; i < tabla.getRowCount(); i++) {
            valores.add(tabla.getValueAt(i, columna));
        }
        return valores;
    }

    @Test
    public void tablaOrdenaPorTextoBuscaPorIdYQuitaLaFilaCorrecta() {
        ArrayList<NomencladorPractica> practicas = DlgEjemploPracticas.practicasEjemplo();
        JTable tabla = tablaPracticas(practicas);
        TableUtils.tablaOrdenada(tabla);
        // Column 4 holds the name, so the codes come out in the alphabetical order of the practice
        // names.
        TableUtils.ordenarColumna(tabla, 4);
        assertEquals(Arrays.asList(1, 3, 2, 5, 4), columna(tabla, 1));

        TableUtils.seleccionarObjectFromTable(tabla, 4);
        // Selecting by id 4 returns the very instance at practicas index 3, not a copy.
        assertSame(practicas.get(3), TableUtils.getObjetoFilaSeleccionada(tabla));
        // With the sort active, id 2 sits on view row 2 but model row 1.
        assertEquals(4, TableUtils.removerFilasFromId(tabla, 2));
        // Only the row with code 2 is removed, and the other rows keep their sorted order.
        assertEquals(Arrays.asList(1, 3, 5, 4), columna(tabla, 1));

        // Index 1 holds code 2; code 6 is appended, and after the reload it sorts first because
        // the name sort is kept.
        practicas.remove(1);
        practicas.add(new NomencladorPractica(6, "000001", "F06", "Audiometría", 0f, 700f, 1, 1, null, false, false));
        TableUtils.cargarTabla(practicas, tabla, false);
        assertEquals(Arrays.asList(6, 1, 3, 5, 4), columna(tabla, 1));
    }

    @Test
    public void comboSeLlenaYDevuelveElObjetoElegido() {
        ArrayList<NomencladorPractica> practicas = DlgEjemploPracticas.practicasEjemplo();
        // The placeholder takes index 0, so five practices give six items and item i maps to
        // practicas index i-1.
        JComboBox combo = ComboBoxUtils.cargarCombo(practicas, new JComboBox(), "Seleccione");
        assertEquals(6, combo.getItemCount());
        assertEquals("Electrocardiograma", combo.getItemAt(2));
        combo.setSelectedIndex(2);
        // Index 2 maps to practicas.get(1), the same instance, because of that one-slot offset.
        assertSame(practicas.get(1), ComboBoxUtils.getSelectedObjectFromCombo(practicas, combo, true));
        assertEquals("DNI", ComboBoxUtils.cargarComboTipoDocumento(new JComboBox()).getItemAt(1));
    }

    @Test
    public void tablaOrdenadaSinFilasOConColumnasMovidasOrdenaSinError() {
        ArrayList<NomencladorPractica> practicas = DlgEjemploPracticas.practicasEjemplo();
        // The sorter is set while the table is empty and rows are added one by one afterwards, yet
        // the sort by name still applies.
        JTable tabla = tablaPracticas(new ArrayList<NomencladorPractica>());
        TableUtils.tablaOrdenada(tabla);
        practicas.forEach(p -> TableUtils.agregarFilaToTable(p, tabla, false, null));
        TableUtils.ordenarColumna(tabla, 4);
        assertEquals(Arrays.asList(1, 3, 2, 5, 4), columna(tabla, 1));

        // The user drags Nombre before Código; the reload must not put Nombre's comparator on Código.
        tabla.moveColumn(4, 1);
        TableUtils.cargarTabla(practicas, tabla, true);
        // Index 1 is taken as the model column, Código, so codes come out ascending in view column
        // 2 where Código now sits; sorting by name would give 1, 3, 2, 5, 4 instead.
        TableUtils.ordenarColumna(tabla, 1, true);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), columna(tabla, 2));
    }

    @Test
    public void excelExportaLeeYBorraFilas() throws Exception {
        // The base folder is given as a path relative to the working directory that points into
        // the temporary folder.
        FileUtils.NOMBRE_CARPETA_BASE = Paths.get("").toAbsolutePath().relativize(carpeta.getRoot().toPath()).toString();
        FileUtils.NOMBRE_ARCHIVO_BASE = "ejemplo";
        File excel = FileUtils.generarArchivo("reportes", "report.xls", true);
        // With true, the name gets the base name, a hyphen, then an underscore and digits before
        // the extension; the regex checks only that shape.
        assertTrue(excel.getName(), excel.getName().matches("ejemplo-report_\\d+\\.xls"));
        // A name without an extension gets the pdf one.
        assertEquals("ejemplo-resumen.pdf", FileUtils.generarArchivo("reportes", "resumen", false).getName());

        // Passing 1 makes the sheet start at the Código column, which is why the name ends up at
        // sheet column 3.
        ExcelUtils.exportJTableToExcel(excel, tablaPracticas(DlgEjemploPracticas.practicasEjemplo()), 1);
        // One header row plus five data rows give 6.
        assertEquals(6, ExcelUtils.ultimaFilaExcel(excel));
        // Each returned array starts with the row number and then holds the requested cells, so
        // row 2 reads "2", code 2 and its name.
        ArrayList<String[]> filas = ExcelUtils.leerExcel(excel, new int[]{0, 3});
        assertEquals(Arrays.asList("2", "2", "Electrocardiograma"), Arrays.asList(filas.get(2)));

        // Removes sheet rows 1 and 3, the practices with codes 1 and 3, and keeps the header at
        // row 0.
        ExcelUtils.eliminarFilasDeExcel(excel, new ArrayList<Integer>(Arrays.asList(1, 3)));
        ArrayList<Object> nombres = new ArrayList<Object>();
        // With column 3 alone requested, the name sits at f[1], after the row number.
        ExcelUtils.leerExcel(excel, new int[]{3}).forEach(f -> nombres.add(f[1]));
        assertEquals(Arrays.asList("Nombre", "Electrocardiograma", "Radiografía de tórax", "Hemograma"), nombres);

        // The original cannot be rewritten: the caller hears of it.
        String original = excel.getPath();
        // Every permission is granted except writing the workbook's own path, so the next deletion
        // cannot save and must throw SecurityException to the caller.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permiso) {}
            @Override public void checkWrite(String archivo) {
                if (archivo.equals(original)) throw new SecurityException(archivo);
            }
        });
        try {
            ExcelUtils.eliminarFilasDeExcel(excel, new ArrayList<Integer>(Arrays.asList(1)));
            fail("sin error");
        } catch (SecurityException esperado) {
        } finally {
            // Cleared in finally so later tests run without the manager, whether or not the call
            // threw.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void afipCodigoDeBarrasYUrlQr() throws Exception {
        // 20123456789 001 00003 71234567890123 20240531: odd positions (1st, 3rd, ...) add up to
        // 2+1+3+5+7+9+0+0+0+3+1+3+5+7+9+1+3+0+4+5+1 = 69, even ones to
        // 0+2+4+6+8+0+1+0+0+7+2+4+6+8+0+2+2+2+0+3 = 57; 69*3 + 57 = 264, 10 - 4 = 6.
        assertEquals("20123456789001000037123456789012320240531" + "6", FacturacionAfipUtils.calcularCodigoBarrasAfip(
                "71234567890123", new GregorianCalendar(2024, 4, 31).getTime(), "20123456789", 1, 3));

        // The CUIT is passed with hyphens but comes back as a plain number in the QR data.
        String url = FacturacionAfipUtils.generarURLCodigoQRAfip("71234567890123", new GregorianCalendar(2024, 4, 20).getTime(),
                "20-12345678-9", 6, 3, 154L, 1234.5f, 30111222L);
        assertTrue(url, url.startsWith("https://www.afip.gob.ar/fe/qr/?p="));
        // The text after "?p=" is Base64-encoded JSON; adding 3 skips those three characters.
        JsonNode qr = new ObjectMapper().readTree(Base64.getDecoder().decode(url.substring(url.indexOf("?p=") + 3)));
        // GregorianCalendar months start at 0, so month index 4 is printed as 05.
        assertEquals("2024-05-20", qr.get("fecha").asText());
        assertEquals(20123456789L, qr.get("cuit").asLong());
        assertEquals(3, qr.get("ptoVta").asInt());
        assertEquals(6, qr.get("tipoCmp").asInt());
        assertEquals(154L, qr.get("nroCmp").asLong());
        assertEquals(1234.5, qr.get("importe").asDouble(), 0.001);
        assertEquals(30111222L, qr.get("nroDocRec").asLong());
        assertEquals(71234567890123L, qr.get("codAut").asLong());
    }

    @Test
    public void validaFechasDocumentosYCorreos() {
        // Slash and dash separators are both accepted; day 32, month 13 and trailing text are
        // rejected.
        assertTrue(StringsUtils.isDate("31/12/2024") && StringsUtils.isDate("01-02-2024"));
        assertFalse(StringsUtils.isDate("32/01/2024") || StringsUtils.isDate("15/13/2024") || StringsUtils.isDate("01/01/2024abc"));
        assertTrue(StringsUtils.isDocumentoValido("30111222"));
        // Only bare digits pass, so dots, a leading space or letters all fail.
        assertFalse(StringsUtils.isDocumentoValido("30.111.222") || StringsUtils.isDocumentoValido(" 30111222") || StringsUtils.isDocumentoValido("AB123456"));
        assertTrue(StringsUtils.isEmailDep("juan@mail.com") && StringsUtils.isEmailDep("ana.perez@correo.com.ar"));
        // The dot before the domain ending must be a real dot; any other single character in its
        // place fails.
        assertFalse(StringsUtils.isEmailDep("juan@mailwcom") || StringsUtils.isEmailDep("juan@gmailxcom"));
    }

    @Test
    public void whatsAppAbreLaUrlConElTextoCodificado() throws Exception {
        ArrayList<URI> abiertas = new ArrayList<URI>();
        interceptarNavegador(abiertas);
        // The comma and spaces come out percent-encoded, and ñ becomes its two UTF-8 bytes.
        WhatsAppUtils.openWhatsAppWeb("5491155550000", "Hola, su turno es mañana a las 10");
        assertEquals(Arrays.asList(URI.create("https://web.whatsapp.com/send?phone=5491155550000"
                + "&text=Hola%2C%20su%20turno%20es%20ma%C3%B1ana%20a%20las%2010")), abiertas);
    }

    /**
     * Puts a recording peer under the JVM's Desktop, so browse hands its URI to the list instead
     * of a browser (Xvfb has none).
     */
    private static void interceptarNavegador(ArrayList<URI> abiertas) throws Exception {
        Desktop desktop = Desktop.getDesktop();
        // DesktopPeer is not public API, so it is loaded by name and implemented with a dynamic
        // proxy.
        Class<?> peer = Class.forName("java.awt.peer.DesktopPeer");
        Object grabador = Proxy.newProxyInstance(UtilidadesSwingTest.class.getClassLoader(), new Class<?>[]{peer}, (p, m, args) -> {
            if (m.getName().equals("browse")) {
                abiertas.add((URI) args[0]);
            }
            // isSupported answers true so that Desktop lets browse through; every other call
            // returns null.
            return m.getName().equals("isSupported") ? Boolean.TRUE : null;
        });
        // Unsafe writes Desktop's private peer field by its offset, so the recording proxy
        // replaces the real peer.
        Field campoUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        campoUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) campoUnsafe.get(null);
        unsafe.putObject(desktop, unsafe.objectFieldOffset(Desktop.class.getDeclaredField("peer")), grabador);
    }
}
