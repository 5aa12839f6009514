/*
 * One sample catalogue list, practicas, is shared by reference with the selector panel, the
 * multi-select panel and every selection dialog they open, while practicasTabla is a second list
 * kept in step with the rows of the JTable. The selector and multi-select panels get their picks
 * from DlgSeleccionPractica, which leaves its choice in getRetorno for
 * WindowUtils.seleccionObjetoABM to hand back. agregar and quitar change practicasTabla first and
 * then the table, so the two stay in the same state. Export runs through AsyncTask and blocks
 * until the file is written.
 */
package interfaz.generic;

import asynctask.AsyncTask;

import com.toedter.calendar.JDateChooser;

import entidad.NomencladorPractica;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import utils.ComboBoxUtils;
import utils.ExcelUtils;
import utils.FileUtils;
import utils.TableUtils;
import utils.WindowUtils;

/**
 * Ejemplo de la libreria Swing: un ABM de practicas abierto a la manera de la casa
 * (WindowUtils.seleccionObjetoABM) con un selector, un multi-select, un combo, una fecha y una
 * tabla ordenable. Agregar (F1) pasa a la tabla la practica del selector y las del multi-select,
 * Editar (F2) muestra la fila elegida, Quitar (F3) la saca; Imprimir abre DlgConfiguracionImpresion
 * y Exportar guarda la tabla en un .xls. Con un argumento carga una seleccion de muestra, guarda
 * una captura de la ventana en ese archivo PNG y se cierra.
 */
public class DlgEjemploPracticas extends JDialog {

    /**
     * Field initializers run top to bottom, so this list exists before the two panels below
     * receive it; moving it after them would hand them null.
     */
    private ArrayList<NomencladorPractica> practicas = practicasEjemplo();
    /**
     * Mirrors the table rows; contains and remove in agregar and quitar compare entries with
     * NomencladorPractica.equals.
     */
    private ArrayList<NomencladorPractica> practicasTabla = new ArrayList<NomencladorPractica>();
    private Object retorno;

    PnlSelectorPractica pnlSelector = new PnlSelectorPractica(practicas);
    PnlMultiSelectPractica pnlMultiSelect = new PnlMultiSelectPractica(practicas);
    JComboBox cmbPractica = new JComboBox();
    JDateChooser dchFecha = new JDateChooser();
    JTextField txtObservaciones = new JTextField(20);
    /**
     * Column 0, "Objeto", is hidden in inicializar, and column 4, "Nombre", is the one it sorts
     * by.
     */
    JTable tblPracticas = new JTable(new DefaultTableModel(new Object[]{"Objeto", "Código", "Cód. General",
        "Cód. Facturación", "Nombre", "Prestador", "Coseguro", "Importe", "Mercado Pago", "Cápita"}, 0));
    /**
     * A single space instead of an empty string gives the label a text height from the start, so
     * the layout does not jump when the first status message appears.
     */
    JLabel lblEstado = new JLabel(" ");
    /**
     * Limpiar and the undo manager act on this panel only, so the selector, multi-select and table
     * are not touched by them.
     */
    JPanel pnlDatos = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * Wrapped in a new ArrayList because Arrays.asList alone is fixed-size; each call returns a
     * fresh list of five samples with codigos 1 to 5.
     */
    public static ArrayList<NomencladorPractica> practicasEjemplo() {
        return new ArrayList<NomencladorPractica>(Arrays.asList(
                new NomencladorPractica(1, "420101", "F01", "Consulta médica", 0f, 1500f, 1, 1, null, true, false),
                new NomencladorPractica(2, "170101", "F02", "Electrocardiograma", 200f, 3200f, 1, 1, null, false, false),
                new NomencladorPractica(3, "180104", "F03", "Ecografía abdominal", 500f, 8700f, 1, 1, null, true, true),
                new NomencladorPractica(4, "340201", "F04", "Radiografía de tórax", 300f, 5100f, 1, 1, null, false, true),
                new NomencladorPractica(5, "660475", "F05", "Hemograma", 100f, 900f, 1, 1, null, false, false)));
    }

    /**
     * Builds the layout only; the combo and table stay empty until inicializar loads them.
     */
    public DlgEjemploPracticas() {
        setTitle("Ejemplo: prácticas");
        JPanel pnlPrincipal = new JPanel();
        // Y_AXIS stacks the children in the order they are added: selector, multi-select, data
        // row, table, buttons, status label.
        pnlPrincipal.setLayout(new BoxLayout(pnlPrincipal, BoxLayout.Y_AXIS));
        pnlPrincipal.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pnlSelector.setTitulo("Práctica");
        pnlMultiSelect.setTitulo("Prácticas adicionales");
        pnlPrincipal.add(pnlSelector);
        pnlPrincipal.add(pnlMultiSelect);
        pnlDatos.add(new JLabel("Combo:"));
        pnlDatos.add(cmbPractica);
        pnlDatos.add(new JLabel("Fecha:"));
        dchFecha.setPreferredSize(new Dimension(130, 22));
        pnlDatos.add(dchFecha);
        pnlDatos.add(new JLabel("Observaciones:"));
        pnlDatos.add(txtObservaciones);
        pnlPrincipal.add(pnlDatos);
        pnlPrincipal.add(new JScrollPane(tblPracticas));
        JPanel pnlBotones = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBotones.add(boton("Agregar", () -> agregar()));
        // nombre turns a missing selection into "ninguna", so Editar with no row selected shows
        // "Editando: ninguna".
        pnlBotones.add(boton("Editar", () -> lblEstado.setText("Editando: " + nombre(TableUtils.getObjetoFilaSeleccionada(tblPracticas)))));
        pnlBotones.add(boton("Quitar", () -> quitar()));
        pnlBotones.add(boton("Imprimir", () -> imprimir()));
        pnlBotones.add(boton("Exportar Excel", () -> exportar()));
        pnlBotones.add(boton("Limpiar", () -> WindowUtils.habilitarYLimpiarPanel(pnlDatos, true)));
        pnlPrincipal.add(pnlBotones);
        pnlPrincipal.add(lblEstado);
        getContentPane().add(pnlPrincipal);
        // Set before pack so pack sizes the dialog to 900 by 560 rather than to the components'
        // own preferred sizes.
        setPreferredSize(new Dimension(900, 560));
        pack();

        // Both callbacks only write to lblEstado; the multi-select one receives the current list
        // and reports its size.
        pnlSelector.setActionDelegate(objeto -> lblEstado.setText("Selector: " + nombre(objeto)));
        pnlMultiSelect.setMultiSelectOnItemChange(objetos -> lblEstado.setText("Multi-select: " + objetos.size() + " prácticas"));
    }

    /**
     * Llamado por WindowUtils antes de mostrar la ventana: carga el combo, la tabla ordenada por
     * nombre y el deshacer/rehacer de los campos de texto.
     */
    public void inicializar() {
        ComboBoxUtils.cargarCombo(practicas, cmbPractica, "Seleccione");
        // addAll runs on every call, so inicializar must run once; a second call would list every
        // practice twice.
        practicasTabla.addAll(practicas);
        TableUtils.cargarTabla(practicasTabla, tblPracticas, false);
        // Hidden only after cargarTabla has filled the model.
        TableUtils.ocultarColumna(tblPracticas, 0);
        // Sorting must be enabled before ordenarColumna can sort by column 4.
        TableUtils.tablaOrdenada(tblPracticas);
        TableUtils.ordenarColumna(tblPracticas, 4);
        WindowUtils.agregarUndoManager(pnlDatos);
    }

    public Object getRetorno() {
        return retorno;
    }

    private void agregar() {
        // Copied so that the add at index 0 below leaves the multi-select's own list unchanged.
        ArrayList<Object> nuevas = new ArrayList<Object>(pnlMultiSelect.obtenerObjetos());
        // The selector's practice goes first; it is null when the selector is empty, which the
        // loop skips.
        nuevas.add(0, pnlSelector.obtenerObjeto());
        for (Object practica : nuevas) {
            // Skips empty picks and practices already listed. After inicializar all five samples
            // are already in practicasTabla, so adding any of them leaves the count at 5 until
            // Quitar removes some.
            if (practica != null && !practicasTabla.contains(practica)) {
                practicasTabla.add((NomencladorPractica) practica);
            }
        }
        // The whole table is reloaded from the list rather than appended to, so it always matches
        // practicasTabla.
        TableUtils.cargarTabla(practicasTabla, tblPracticas, false);
        lblEstado.setText("En la tabla: " + practicasTabla.size() + " prácticas");
    }

    private void quitar() {
        Object practica = TableUtils.getObjetoFilaSeleccionada(tblPracticas);
        if (practica != null) {
            // The practice must leave the list as well as the table; if it stayed in the list,
            // agregar's contains check would refuse to add it back.
            practicasTabla.remove(practica);
            // Rows are matched by codigo, so every row whose id equals that practice's codigo is
            // removed.
            TableUtils.removerFilasFromId(tblPracticas, ((NomencladorPractica) practica).getCodigo());
            lblEstado.setText("Quitada: " + nombre(practica));
        }
    }

    private void imprimir() {
        Object configuracion = WindowUtils.seleccionObjetoABM(new DlgConfiguracionImpresion(this, practicasTabla.size(), true), true);
        // A null result means no configuration was returned, and the status label is left as it
        // was.
        if (configuracion != null) {
            DlgConfiguracionImpresion.ConfiguracionImpresion conf = (DlgConfiguracionImpresion.ConfiguracionImpresion) configuracion;
            // Yields texts such as "Impresión junta sin anexos".
            lblEstado.setText("Impresión " + (conf.isImpresionJunta() ? "junta" : "separada")
                    + (conf.isIncluirArchivosAnexos() ? " con anexos" : " sin anexos"));
        }
    }

    private void exportar() {
        // executeSyncTaskNoException waits for doInBackground to finish and returns its result,
        // here the File.
        Object archivo = new AsyncTask(this, "Exportando...") {
            @Override
            protected Object doInBackground() throws Exception {
                File excel = FileUtils.generarArchivo("reportes", "report.xls", true);
                ExcelUtils.exportJTableToExcel(excel, tblPracticas, 1);
                return excel;
            }
        }.executeSyncTaskNoException();
        // The File is concatenated as its toString, its path.
        lblEstado.setText("Exportado: " + archivo);
    }

    /**
     * Static so that the nested DlgSeleccionPractica can build its Aceptar button with it too.
     */
    private static JButton boton(String texto, Runnable accion) {
        JButton boton = new JButton(texto);
        boton.addActionListener(evt -> accion.run());
        return boton;
    }

    private static String nombre(Object practica) {
        return practica != null ? ((NomencladorPractica) practica).getNombre() : "ninguna";
    }

    /**
     * Uses the given dialog as owner, or else the window that contains the panel when the caller
     * passes null.
     */
    private static Window ventana(JDialog parent, java.awt.Component panel) {
        return parent != null ? parent : WindowUtils.findParentWindow(panel);
    }

    /**
     * Selector de una practica por codigo o por nombre.
     */
    public static class PnlSelectorPractica extends PnlSelectorGenerico {

        /**
         * The same list object as the outer dialog's practicas, not a copy.
         */
        private ArrayList<NomencladorPractica> practicas;

        public PnlSelectorPractica(ArrayList<NomencladorPractica> practicas) {
            this.practicas = practicas;
        }

        @Override
        void modulosPersonalizados() {
        }

        @Override
        String obtenerNombreTabla() {
            return "NomencladorPractica";
        }

        /**
         * Un solo nombre que contiene el texto se carga directo; si no, se elige en el dialogo.
         */
        @Override
        Object findObjectOrOpenDialog(JDialog parentComponent, String textoBusqueda) {
            // "eco" matches only "Ecografía abdominal", which is returned with no dialog; "grama"
            // matches "Electrocardiograma" and "Hemograma", so the dialog opens with those two;
            // with no matches it opens empty.
            ArrayList<NomencladorPractica> encontradas = DlgSeleccionPractica.filtrar(practicas, textoBusqueda);
            if (textoBusqueda != null && encontradas.size() == 1) {
                return encontradas.get(0);
            }
            return WindowUtils.seleccionObjetoABM(new DlgSeleccionPractica(ventana(parentComponent, this), encontradas, false), true, false);
        }

        @Override
        void openDialogWithOutSelection(JDialog parentComponent, String textoBuscado) {
            // Only opens the dialog; whatever is picked there is discarded.
            WindowUtils.seleccionObjetoABM(new DlgSeleccionPractica(ventana(parentComponent, this),
                    DlgSeleccionPractica.filtrar(practicas, textoBuscado), false), true, false);
        }

        @Override
        Object searchObjectByCodigo(String codigo) {
            for (NomencladorPractica practica : practicas) {
                // Exact string comparison with the int's decimal form: "3" finds the third sample,
                // but "03" or " 3" find nothing and give null.
                if (String.valueOf(practica.getCodigo()).equals(codigo)) {
                    return practica;
                }
            }
            return null;
        }

        @Override
        String obtenerCodigo(Object objeto) {
            return String.valueOf(((NomencladorPractica) objeto).getCodigo());
        }

        @Override
        String obtenerNombre(Object objeto) {
            return ((NomencladorPractica) objeto).getNombre();
        }

        @Override
        void cargarTituloPersonalizado(Object objeto) {
            // With no object, null is passed to showTitulo.
            showTitulo(objeto != null ? "($ " + ((NomencladorPractica) objeto).getImporte() + ")" : null);
        }
    }

    /**
     * Varias practicas elegidas en el dialogo, cada una con su boton para quitarla.
     */
    public static class PnlMultiSelectPractica extends PnlMultiSelectGenerico {

        private ArrayList<NomencladorPractica> practicas;

        public PnlMultiSelectPractica(ArrayList<NomencladorPractica> practicas) {
            this.practicas = practicas;
        }

        @Override
        String obtenerNombreTabla() {
            return "NomencladorPractica";
        }

        @Override
        void modulosPersonalizados() {
        }

        @Override
        ArrayList<?> openSelectionDialog(JDialog parentComponet) {
            // Opened in multiple mode over the full catalogue; the result is the dialog's list, or
            // null if it was closed without Aceptar.
            return (ArrayList<?>) WindowUtils.seleccionObjetoABM(new DlgSeleccionPractica(ventana(parentComponet, this), practicas, true), true, false);
        }

        @Override
        int obtenerCodigo(Object objeto) {
            return ((NomencladorPractica) objeto).getCodigo();
        }

        @Override
        String obtenerNombre(Object objeto) {
            return ((NomencladorPractica) objeto).getNombre();
        }
    }

    /**
     * Lista de practicas para elegir una, o varias cuando es multiple. Aceptar o el doble clic
     * dejan la eleccion en getRetorno: la practica, o la lista de practicas si es multiple.
     */
    public static class DlgSeleccionPractica extends JDialog {

        /**
         * Indices of lstPracticas map straight back into this list, so its order must not change
         * while the dialog is open.
         */
        private ArrayList<NomencladorPractica> practicas;
        private JList<String> lstPracticas;
        private boolean multiple;
        private Object retorno;

        public DlgSeleccionPractica(Window owner, ArrayList<NomencladorPractica> practicas, boolean multiple) {
            super(owner, "Seleccionar práctica");
            this.practicas = practicas;
            this.multiple = multiple;
            String[] nombres = new String[practicas.size()];
            for (int i = 0; i < nombres.length; i++) {
                // Each entry reads like "2 - Electrocardiograma".
                nombres[i] = practicas.get(i).getCodigo() + " - " + practicas.get(i).getNombre();
            }
            lstPracticas = new JList<String>(nombres);
            lstPracticas.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
            lstPracticas.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Any click count above one accepts, so a triple click does too.
                    if (evt.getClickCount() > 1) {
                        aceptar();
                    }
                }
            });
            getContentPane().add(new JScrollPane(lstPracticas), BorderLayout.CENTER);
            getContentPane().add(boton("Aceptar", () -> aceptar()), BorderLayout.SOUTH);
            setPreferredSize(new Dimension(320, 220));
            pack();
        }

        static ArrayList<NomencladorPractica> filtrar(ArrayList<NomencladorPractica> practicas, String texto) {
            ArrayList<NomencladorPractica> encontradas = new ArrayList<NomencladorPractica>();
            for (NomencladorPractica practica : practicas) {
                // Case-insensitive after trimming, but accents must match: "ECO" finds "Ecografía
                // abdominal" while "ecografia" without the accent finds nothing. A null text keeps
                // every practice.
                if (texto == null || practica.getNombre().toLowerCase().contains(texto.trim().toLowerCase())) {
                    encontradas.add(practica);
                }
            }
            return encontradas;
        }

        public void inicializar() {
            // On an empty list JList ignores the out-of-range index and nothing is selected.
            lstPracticas.setSelectedIndex(0);
        }

        public Object getRetorno() {
            return retorno;
        }

        private void aceptar() {
            ArrayList<Object> elegidas = new ArrayList<Object>();
            for (int i : lstPracticas.getSelectedIndices()) {
                elegidas.add(practicas.get(i));
            }
            // Multiple mode always returns a list, possibly empty; single mode returns the first
            // pick or null. Closing the window without Aceptar leaves retorno null.
            retorno = multiple ? elegidas : (elegidas.isEmpty() ? null : elegidas.get(0));
            dispose();
        }
    }

    /**
     * Abre el ejemplo. Con un argumento, al abrirse carga una seleccion de muestra, guarda una
     * captura de la ventana en ese PNG y se cierra.
     */
    public static void main(String[] args) throws Exception {
        // Set before any file is written, so the Excel export lands under this base folder.
        FileUtils.NOMBRE_CARPETA_BASE = "target/ejemplo";
        FileUtils.NOMBRE_ARCHIVO_BASE = "ejemplo";
        // Sin permiso de Eliminar: el boton Quitar queda oculto.
        WindowUtils.cargarPermisosUsuario(new ArrayList<String>(Arrays.asList("DlgEjemploPracticasAgregar", "DlgEjemploPracticasEditar")));
        final DlgEjemploPracticas dialogo = new DlgEjemploPracticas();
        if (args.length > 0) {
            final File captura = new File(args[0]);
            dialogo.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    // The sample picks are the practices with codigo 2 in the selector and codigos
                    // 1 and 3 in the multi-select.
                    dialogo.pnlSelector.cargarObjeto(dialogo.practicas.get(1));
                    dialogo.pnlMultiSelect.cargarObjetos(new ArrayList<Object>(Arrays.asList(dialogo.practicas.get(0), dialogo.practicas.get(2))));
                    dialogo.dchFecha.setDate(new Date());
                    dialogo.txtObservaciones.setText("Paciente en ayunas");
                    // The 1.5-second one-shot delay lets the window paint the loaded values before
                    // the capture.
                    Timer timer = new Timer(1500, evt -> {
                        try {
                            // Robot copies the screen pixels inside the window's bounds, so
                            // anything drawn over the dialog ends up in the PNG as well.
                            ImageIO.write(new Robot().createScreenCapture(dialogo.getBounds()), "png", captura);
                            System.out.println("Captura: " + captura.getAbsolutePath());
                        } catch (Exception ex) {
                            // On failure the trace is printed and the dialog still closes.
                            ex.printStackTrace();
                        }
                        dialogo.dispose();
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            });
        }
        WindowUtils.seleccionObjetoABM(dialogo, true);
        // Exits explicitly so the Swing threads, including the Timer, do not keep the JVM running
        // after the dialog is gone.
        System.exit(0);
    }
}
