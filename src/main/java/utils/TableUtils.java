/*
 * Loads, sorts, renders and reads Swing JTables backed by a DefaultTableModel. Every row keeps the
 * source object in column 0 and the values from its row-building method after it, so column 1 is
 * read as an integer id. cargarTabla runs a full reload: it reads the sort column of any existing
 * TableRowSorter, drops the sorter, empties the model, installs the renderers, adds one row per
 * object and then installs a fresh sorter. Cells may hold Swing components built by the
 * devolverCelda helpers, and the Object renderer paints them as they are. Lookup helpers find rows
 * by the id in column 1 and return the object in column 0, export helpers turn rows into string
 * maps, and the click helper keeps one static counter shared by every table.
 */
package utils;

import interfaz.JPanelBackground;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class TableUtils {

    /**
     * columna is a view index in the column model, so after the user drags columns it may point at
     * a different model column.
     */
    public static void nombreColumna(JTable table, int columna, String nombre){
        table.getColumnModel().getColumn(columna).setHeaderValue(nombre);
    }
    /**
     * Minimum width is lowered first because TableColumn.setMaxWidth keeps the maximum at or above
     * the current minimum, which would otherwise stop the maximum from reaching 1. The column
     * stays in the model and the view, so getColumnCount and getValueAt still include it.
     */
    public static void ocultarColumna(JTable table, int columna){
        table.getColumnModel().getColumn(columna).setMinWidth(1);
        table.getColumnModel().getColumn(columna).setPreferredWidth(1);
        table.getColumnModel().getColumn(columna).setMaxWidth(1);
        System.out.println("OCULTAR COLUMNA: " + columna + ".  " + table.getColumnModel().getColumn(columna).getHeaderValue());
    }

    /**
     * Returns null for a null table, a table without a sorter, or a sorter that is not a
     * TableRowSorter.
     */
    public static TableRowSorter<DefaultTableModel> obtenerRowSorterFromTable(JTable table){
        TableRowSorter<DefaultTableModel> trs = null;

        if (table != null && table.getRowSorter() != null && table.getRowSorter() instanceof TableRowSorter<?>){
            try {
                // The cast is unchecked: the model type parameter is not verified at runtime, so
                // this catch does not fire for a sorter over a different model class.
                trs = (TableRowSorter<DefaultTableModel>) table.getRowSorter();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return trs;
    }

    /**
     * The count is read once because each removeRow shrinks the table, and row 0 is always the
     * next row to remove. Any exception, such as a null table or a model that is not a
     * DefaultTableModel, is swallowed and the table is left as it was.
     */
    public static void limpiarTabla(JTable table) {
        try {
            int rowCount = table.getRowCount();
            for (int i = 0; i< rowCount; i++) {
                ((DefaultTableModel) table.getModel()).removeRow(0);
            }
        } catch (Exception ignored){}
    }


    /**
     * Only the primary (first) sort key counts. Returns -1 for a null sorter or an empty key list,
     * and the result is a model index as RowSorter reports it.
     */
    public static int obtenerRowSorterColumn(TableRowSorter<DefaultTableModel> trs){
        int column = -1;
        if (trs != null){
            try {
                if (trs.getSortKeys() != null && trs.getSortKeys().size() > 0){
                    column = trs.getSortKeys().get(0).getColumn();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return column;
    }
    /**
     * Without a sorter, view and model indexes match while rows are removed and added.
     */
    public static void tablaEliminarRowSorter(JTable table){
        table.setRowSorter(null);
        table.setEnabled(true);
    }

    public static void cargarTabla(ArrayList<?> objetos, JTable table, boolean filasIntercaladas) {
        cargarTabla(objetos, table, filasIntercaladas,null);
    }
    /**
     * When getNewRowMethodName is null, agregarFilaToTable looks for newRow and then getNewRow on
     * each object.
     */
    public static void cargarTabla(ArrayList<?> objetos, JTable table, boolean filasIntercaladas, String getNewRowMethodName) {
        TableRowSorter<DefaultTableModel> trs = obtenerRowSorterFromTable(table);
        int colTableSorter = -1;

        // The sort column must be read here, before tablaEliminarRowSorter discards the sorter
        // that holds it.
        if (trs != null){
            colTableSorter = obtenerRowSorterColumn(trs);
            tablaEliminarRowSorter(table);
        }

        // The table is emptied even when objetos is null, so a null list leaves an empty table.
        limpiarTabla(table);
        cargarRenderATabla(table);

        Object[] listaObjeto = null;
        if (objetos != null){
            listaObjeto = objetos.toArray();
        }

        if (listaObjeto != null && table != null) {
            for (Object o : listaObjeto) {
                agregarFilaToTable(o, table, filasIntercaladas,getNewRowMethodName);
            }
        }

        // A sorter is reinstalled only if the table had one before the reload; a table loaded
        // without a sorter stays unsorted. The new sorter starts without sort keys, so
        // ordenarColumna toggles the remembered column to ascending. For example, a table sorted
        // by column 3 comes back sorted ascending by column 3 whatever its earlier direction.
        if (table != null && trs != null){
            tablaOrdenada(table);
            //NO VOLVER A ORDENAR SI SOLAMENTE ESTABA ORDENADO POR LA COLUMNA 0
            if (colTableSorter > 0){
                ordenarColumna(table,colTableSorter);
            }
        }
    }

    /**
     * Method lookup tries the given name (or newRow) and then getNewRow; both must be public and
     * take no arguments. If neither exists, method stays null, invoke throws, and the row gets
     * only the object in column 0.
     */
    public static void agregarFilaToTable(Object objeto, JTable table, boolean filasIntercaladas, String getNewRowMethodName) {
        Object[] objetoArray = new Object[0];
        Method method = null;
        try {
            String nombreMetodoGetNewRow = getNewRowMethodName == null ? "newRow" : getNewRowMethodName;
            method = objeto.getClass().getMethod(nombreMetodoGetNewRow);
        } catch (Exception e1) {
            try {
                method = objeto.getClass().getMethod("getNewRow");
            } catch (Exception e2) {
                try {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }

        try {
            objetoArray = (Object[]) method.invoke(objeto);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (filasIntercaladas){
            objetoArray = getColoredRow(objetoArray, objeto);
        }

        // Row layout is the object followed by the newRow values. For example, a newRow result of
        // {7, "Ana", x} becomes {objeto, 7, "Ana", x}, which puts id 7 in column 1, where
        // getIdFilaSeleccionada reads it.
        Object[] compuesta = new Object[objetoArray.length + 1];

        compuesta[0] = objeto;
        for (int i = 0; i < objetoArray.length; i++)
            compuesta[i + 1] = objetoArray[i];

        ((DefaultTableModel) table.getModel()).addRow(compuesta);
    }

    /**
     * Replaces any sorter with a new one. Only columns whose declared class is Object get a custom
     * comparator. For those, the type is taken from the first non-null value in the column; columns
     * of other types keep the sorter's default comparator.
     */
    public static void tablaOrdenada(JTable table){
        // A raw TableRowSorter lets comparators of different element types be set per column.
        TableRowSorter sorter = new TableRowSorter<>((DefaultTableModel) table.getModel());

        // A DefaultTableModel inherits getColumnClass from AbstractTableModel, which returns
        // Object.class, so unless the model overrides it every column reaches the type check
        // below.
        for (int i = 0; i < table.getColumnCount(); i++) {
            System.out.println(i + ". Class: " + table.getColumnClass(i));
            String nombreClase = table.getColumnClass(i).getTypeName();
            if (nombreClase.equalsIgnoreCase("java.lang.Object")) {
                System.out.println("ES DATE: " + i);
                // The type comes from the first non-null cell of the view column; the comparator
                // is registered on the model index of that column.
                String tipoColumn = obtenerTipoColumna(table, i);
                // A column that is empty or all null keeps the sorter's default comparator.
                tipoColumn = tipoColumn == null ? "" : tipoColumn;
                switch (tipoColumn){
                    //JTextField
                    case "javax.swing.JTextField":
                        sorter.setComparator(table.convertColumnIndexToModel(i), new Comparator<JTextField>() {
                            @Override
                            public int compare(JTextField tf1, JTextField tf2) {
                                String tf1Texto = tf1 != null && tf1.getText() != null ? tf1.getText() : "";
                                String tf2Texto = tf2 != null && tf2.getText() != null ? tf2.getText() : "";
                                // A null field or null text compares as the empty string, so such
                                // rows sort before any non-empty text.
                                return tf1Texto.compareTo(tf2Texto);
                            }
                        });
                        break;
                    //Date
                    case "java.util.Date":
                        sorter.setComparator(table.convertColumnIndexToModel(i), new Comparator<Date>() {
                            @Override
                            public int compare(Date id1, Date id2) {
                                // The arguments are reversed, so the sorter's first (ascending)
                                // toggle puts the newest dates first.
                                return id2.compareTo(id1);
                            }
                        });
                        break;
                }
            }
        }
        table.setRowSorter(sorter);
        table.setEnabled(true);
    }

    /**
     * Scans view rows from the top and returns the runtime class name of the first non-null cell.
     * Returns null for a null table, an out-of-range column, or a column with no non-null value.
     */
    private static String obtenerTipoColumna(JTable table, int columna){
        String tipo = null;
        if (table != null && columna >= 0 && columna < table.getColumnCount()){
            for (int i = 0; i < table.getRowCount(); i++ ){
                if (table.getValueAt(i, columna) != null){
                    tipo = table.getValueAt(i, columna).getClass().getName();
                    break;
                }
            }
        }
        return tipo;
    }

    public static void ordenarColumna(JTable table, int columna){
        ordenarColumna(table, columna, false);
    }
    /**
     * Requires a row sorter on the table, since getRowSorter() is used without a null check.
     * Without the flag, the column is toggled only when nothing is sorted, so an existing user
     * sort is kept. toggleSortOrder takes a model index; it sorts a new column ascending and flips
     * the direction of a column that is already primary.
     */
    public static void ordenarColumna(JTable table, int columna, boolean ordenarSiEstaYaOrdenada){
        List sortKeys = table.getRowSorter().getSortKeys();

        if (ordenarSiEstaYaOrdenada || sortKeys == null || sortKeys.isEmpty()){
            table.getRowSorter().toggleSortOrder(columna);
        }
    }

    /**
     * Linear search over view rows. The first row whose column-1 id matches becomes the only
     * selected row, because changeSelection is called with toggle and extend both false.
     */
    public static void seleccionarObjectFromTable(JTable table, int id) {
        int cant = table.getRowCount();
        if (cant > 0) {
            for (int i = 0; i < cant; i++){
                if (getIdFilaSeleccionada(table,i) == id){
                    System.out.println("TABLA!! changeSelection!!: " + i);
                    System.out.println("TABLA!! changeSelection!!: " + i);
                    System.out.println("TABLA!! changeSelection!!: " + i);
                    table.changeSelection(i,0,false,false);
                    break;
                }
            }
        }
    }

    public static void selectFirstRowOfTable(JTable table) {
        if (table != null) {
            table.changeSelection(0,0,false,false);
        }
    }

    /**
     * Gives -1 when no row is selected, since getSelectedRow returns -1.
     */
    public static int getIdFilaSeleccionada(JTable tblTabla) {
        return getIdFilaSeleccionada(tblTabla, tblTabla.getSelectedRow());
    }
    /**
     * The id is read from view column 1, first as an Integer and then as a String to parse. For
     * example, "42" gives 42, while a Long, an unparsable string or a null cell gives -1.
     */
    public static int getIdFilaSeleccionada(JTable tblTabla, int filaSeleccionada) {
        int id = -1;

        if (filaSeleccionada != -1) {
            try {
                id = (Integer) tblTabla.getValueAt(filaSeleccionada, 1);
            } catch (Exception e) {
                try {
                    id = Integer.parseInt((String) tblTabla.getValueAt(filaSeleccionada, 1));
                } catch (Exception e2) {
                    // No lanzar.
                }
            }
        }
        return id;
    }

    /**
     * A row without a readable id yields null even when column 0 holds an object.
     */
    public static Object getObjetoFilaSeleccionada(JTable table) {
        Object objeto = null;

        int filaSeleccionada = table.getSelectedRow();
        if (getIdFilaSeleccionada(table,filaSeleccionada) != -1) {
            objeto = getObjetoFila(table, filaSeleccionada);
        }
        return objeto;
    }
    /**
     * The id is checked again here, so callers that pass any row index get null for rows without
     * an id.
     */
    public static Object getObjetoFila(JTable table, int filaSeleccionada){
        Object objeto = null;

        int idFila = getIdFilaSeleccionada(table,filaSeleccionada);

        if (idFila != -1){
            try {
                objeto = table.getValueAt(filaSeleccionada, 0);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "ERROR: Es posible que no este seleccionado ninguna fila");
            }
        }
        return objeto;
    }

    /**
     * Objects are returned in selection order. Rows without an id, or with a null object in column
     * 0, are skipped.
     */
    public static ArrayList<?> getObjetosFilasSeleccionadas(JTable table) {
        ArrayList<Object> objetos = new ArrayList<>();

        int[] filasSeleccionadas = table.getSelectedRows();
        if (filasSeleccionadas != null){
            for (int i = 0; i < filasSeleccionadas.length; i++){
                int idFilaSeleccionada = getIdFilaSeleccionada(table,filasSeleccionadas[i]);
                if (idFilaSeleccionada != -1){
                    Object objeto = getObjetoFila(table,filasSeleccionadas[i]);
                    if (objeto != null){
                        objetos.add(objeto);
                    }
                }
            }
        }
        return objetos;
    }

    /**
     * The result is not a count. It is the id of the row still selected after removal, or the
     * given id when nothing is selected or the selected id can't be read.
     */
    public static int removerFilasFromId(JTable tblTabla, int id) {

        if (tblTabla != null) {
            for (int i = 0; i < tblTabla.getRowCount(); i++) {
                int idFila;
                try {
                    idFila = (Integer) tblTabla.getValueAt(i, 1);
                } catch (Exception e) {
                    try {
                        idFila = Integer.parseInt((String) tblTabla.getValueAt(i, 1));
                    } catch (Exception e2) {
                        idFila = -1;
                        // No lanzar.
                    }
                }

                if (idFila != -1) {
                    if (idFila == id) {
                        ((DefaultTableModel) tblTabla.getModel()).removeRow(tblTabla.convertRowIndexToModel(i));
                        // Stepping back re-checks position i, which now holds the row that
                        // followed the removed one, so two adjacent matching rows are both
                        // removed.
                        i--;
                    }
                }
            }
        }

        int filaSeleccionada = tblTabla.getSelectedRow();
        if (filaSeleccionada != -1) {
            try {
                id = (Integer) tblTabla.getValueAt(filaSeleccionada, 1);
            } catch (Exception e) {
                try {
                    id = Integer.parseInt((String) tblTabla.getValueAt(filaSeleccionada, 1));
                } catch (Exception e2) {
                    // No lanzar.
                }
            }
        } else {
            // A dialog is shown whenever no row is selected after removal, and the passed id is
            // then returned unchanged.
            JOptionPane.showMessageDialog(null, "ERROR: seleccione alguna fila");
        }
        return id;
    }

    /**
     * The field is stored in the model as a cell value, and the Object renderer from
     * cargarRenderATabla returns it directly. A null border leaves the text flush with the cell
     * edges.
     */
    public static JTextField devolverCelda(String inf, Color col) {
        JTextField cell = new JTextField();
        cell.setText(inf);
        cell.setFont(new Font("Tahoma", Font.BOLD, 11));
        cell.setBackground(col);
        cell.setForeground(Color.black);
        cell.setBorder(null);
        cell.setVisible(true);
        return cell;
    }

    /**
     * A transparent container with a horizontal BoxLayout, used by obtenerColumnaResumenIconos to
     * line up icons.
     */
    public static JPanel devolverCeldaPanel() {
        JPanel cell = new JPanel();
        cell.setLayout(new BoxLayout(cell, BoxLayout.X_AXIS));
        cell.setOpaque(false);
        cell.setVisible(true);
        return cell;
    }

    /**
     * The icon file is resolved relative to clase. If the resource is missing, the URL is null and
     * the label gets no icon. Without archivoIcono, an empty label of default size is returned.
     */
    public static JLabel devolverCeldaIcono(Class clase, String archivoIcono, String toolTipText) {
        JLabel cell = new JLabel();
        if (archivoIcono != null) {
            cell.setHorizontalAlignment(SwingConstants.CENTER);
            cell.setMaximumSize(new Dimension(24, 24));
            cell.setMinimumSize(new Dimension(24, 24));
            cell.setPreferredSize(new Dimension(24, 24));
            cell.setIcon(getResizedImageIcon(clase.getResource(archivoIcono),24,24));
            if (toolTipText != null && !toolTipText.isEmpty()){
                cell.setToolTipText(toolTipText);
            }
        }

        cell.setVisible(true);

        return cell;
    }

    private static ImageIcon getResizedImageIcon(URL urlImagen, int newWidth, int newHeight){
        ImageIcon icon = null;
        if (urlImagen != null){
            Image img = new ImageIcon(urlImagen).getImage();
            img = getScaledImage(img, newWidth, newHeight);
            icon = new ImageIcon(img);
        }
        return icon;
    }

    /**
     * Draws into a fresh ARGB buffer with bilinear filtering. The aspect ratio is not kept, so a
     * 48x32 image is stretched to exactly 24x24.
     */
    private static Image getScaledImage(Image srcImg, int w, int h){
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * Null labels are removed so callers can pass optional icons. The end fillers grow up to 100
     * pixels on each side to center the icons, and 1-pixel fillers go only between neighbouring
     * labels.
     */
    public static JPanel obtenerColumnaResumenIconos(JLabel... labels) {
        ArrayList<JLabel> labelArrayList = new ArrayList<>(Arrays.asList(labels));
        labelArrayList.removeAll(Collections.singleton((null)));

        JPanel cell = TableUtils.devolverCeldaPanel();
        cell.setToolTipText(obtenerToolTipPanel(labelArrayList));
        cell.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(100, 100)));
        for (int i = 0; i < labelArrayList.size(); i++) {
            if (i > 0) cell.add(new Box.Filler(new Dimension(1, 0), new Dimension(1, 0), new Dimension(1, Short.MAX_VALUE)));
            cell.add(labelArrayList.get(i));
        }
        cell.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(100, 100)));
        return cell;
    }

    /**
     * Joins the non-empty tooltips with " | ". For example, tooltips "A", "" and "B" give "A | B".
     * A null or empty list gives null, and labels that all lack tooltips give "".
     */
    private static String obtenerToolTipPanel(ArrayList<JLabel> iconos){
        String toolTipText = null;
        StringBuilder stringToolTip = new StringBuilder("");
        if (iconos != null && iconos.size() > 0){
            for (int i = 0; i < iconos.size(); i++){
                if (iconos.get(i).getToolTipText() != null && !iconos.get(i).getToolTipText().isEmpty()){
                    if (stringToolTip.length() > 0) stringToolTip.append(" | ");
                    stringToolTip.append(iconos.get(i).getToolTipText());
                }
            }
            toolTipText = stringToolTip.toString();
        }
        return toolTipText;
    }

    /**
     * Newlines become <br> inside an HTML label so that a JLabel, which otherwise shows one line,
     * wraps onto several lines.
     */
    public static JLabel devolverCeldaMultiline(String inf, Color col) {
        inf = "<html>" + inf.replace("\n","<br>") + "</html>";
        JLabel cell = new JLabel();
        cell.setText(inf);
        cell.setFont(new Font("Tahoma", Font.BOLD, 11));
        cell.setBackground(col);
        cell.setForeground(Color.black);
        cell.setBorder(null);
        cell.setVisible(true);
        cell.setHorizontalAlignment(SwingConstants.CENTER);
        return cell;
    }

    public static JComboBox devolverComboBox() {
        JComboBox cell = new JComboBox();
        cell.setFont(new Font("Tahoma", Font.BOLD, 11));
        cell.setForeground(Color.black);
        cell.setBorder(null);
        cell.setVisible(true);
        return cell;
    }

    /**
     * The color is chosen once per row. Element 0 is kept raw so that column 1, the id column,
     * stays an Integer or String that getIdFilaSeleccionada can read. Every other element becomes
     * a JTextField holding its text with a leading space. A null or empty input gives an empty
     * array.
     */
    public static Object[] getColoredRow(Object[] objetoArray, Object objeto){
        Object[] filaColor = new Object[0];

        Color color = capturarColorDeObjeto(objetoArray, objeto);

        if (objetoArray != null && objetoArray.length > 0){
            filaColor = new Object[objetoArray.length];
            for ( int i = 0; i < objetoArray.length; i++){
                if (i == 0){
                    filaColor[i] = objetoArray[i];
                } else {
                    filaColor[i] = devolverCelda(" " + objetoArray[i],color);
                }
            }
        }
        return filaColor;
    }

    /**
     * Uses a public no-arg getColor() on the object when it exists and succeeds. Otherwise the row
     * is red if any value reads "Cancelado" ignoring case, and white if none does.
     */
    private static Color capturarColorDeObjeto(Object[] objetoArray, Object objeto){
        Color color = Color.WHITE;
        boolean colorObtenidoDireccto = true;
        try {
            Method method = objeto.getClass().getMethod("getColor");
            method.setAccessible(true);
            color = (Color) method.invoke(objeto);
        } catch (Exception e1) {
            colorObtenidoDireccto = false;
        }

        if (!colorObtenidoDireccto && objetoArray != null && objetoArray.length > 0) {
            for (int i = 0; i < objetoArray.length; i++) {
                // Concatenating with "" turns a null element into "null", so the comparison never
                // dereferences null.
                if (("" + objetoArray[i]).equalsIgnoreCase("Cancelado")){
                    color = Color.RED;
                }
            }
        }
        return color;
    }

    //Load the table renderers.
    public static void cargarRenderATabla(JTable dtRender) {

        // Component values are returned as they are, so JTable paints the stored component itself.
        // The JTextField branch builds a new blue field for selected rows, which leaves the stored
        // field's background unchanged. The JLabel branch edits the stored label in place, so each
        // branch resets foreground, background and opacity that an earlier paint may have set.
        dtRender.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // A null cell is treated as empty text, so it falls through to the default
                // renderer and paints blank.
                value = value == null ? new String("") : value;

                if (value instanceof JTextField) {
                    JTextField cell = (JTextField) value;
                    if (isSelected) {
                        if (cell != null) {
                            Color col = Color.BLUE.brighter().brighter();
                            cell = TableUtils.devolverCelda(cell.getText(), col);
                            cell.setForeground(Color.WHITE);
                        }
                    } else {
                        cell.setForeground(Color.BLACK);
                    }

                    return cell;

                } else if (value instanceof JLabel) {
                    JLabel cell = (JLabel) value;
                    if (cell != null) {
                        if (isSelected) {
                            Color col = Color.BLUE.brighter().brighter();
                            cell.setForeground(Color.WHITE);
                            cell.setBackground(col);
                            cell.setOpaque(true);
                        } else {
                            cell.setForeground(Color.BLACK);
                            cell.setBackground(null);
                            // Unselected labels are opaque on odd rows and transparent on even
                            // rows, which alternates how row backgrounds show through.
                            if (row % 2 == 0) {
                                cell.setOpaque(false);
                            } else {
                                cell.setOpaque(true);
                            }
                        }
                    }

                    return cell;

                } else if (value instanceof JTextArea) {
                    JTextArea cell = (JTextArea) value;
                    return cell;

                } else if (value instanceof JButton) {
                    JButton cell = (JButton) value;
                    return cell;

                } else if (value instanceof JPanelBackground) {
                    JPanelBackground cell = (JPanelBackground) value;
                    return cell;

                } else if (value instanceof JScrollPane) {
                    JScrollPane cell = (JScrollPane) value;
                    return cell;

                } else if (value instanceof JPanel) {
                    JPanel cell = (JPanel) value;
                    return cell;

                } else if (value instanceof Date){
                    String date = "";
                    try{
                        // Dates show day, month, year, hours and minutes. A value at exactly
                        // midnight drops the " 00:00" suffix and shows only the day part.
                        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        date = formatoFecha.format(((Date) value));
                        if(date != null && date.endsWith(" 00:00")){
                            date = date.replace(" 00:00","");
                        }
                    } catch (Exception e) {
                        //No lanza
                    }
                    return super.getTableCellRendererComponent(table, date, isSelected, hasFocus, row, column);
                }else {
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            }
        });

        // Align the content of table integers and floats to the left.
        DefaultTableCellRenderer alinearIzquierda = new DefaultTableCellRenderer();
        // Swing's default Number renderer right-aligns. These renderers apply only to columns
        // whose getColumnClass returns Integer or Float.
        alinearIzquierda.setHorizontalAlignment(SwingConstants.LEFT);
        dtRender.setDefaultRenderer(Integer.class, alinearIzquierda);

        DefaultTableCellRenderer alinearIzquierdaFloat = new DefaultTableCellRenderer();
        alinearIzquierdaFloat.setHorizontalAlignment(SwingConstants.LEFT);
        dtRender.setDefaultRenderer(Float.class, alinearIzquierdaFloat);
    }

    /**
     * Returns header names from columnaInicial to the last view column. For example, 5 columns and
     * columnaInicial 1 give 4 names; a columnaInicial above the column count makes the array size
     * negative and throws.
     */
    public static String[] obtenerEncabezadoTabla(JTable table, int columnaInicial){
        String[] array;
        int columnas = table.getColumnCount();
        array = new String[columnas - columnaInicial];

        for (int i = columnaInicial, j = 0; i < columnas; i++, j++) {
            array[j] = String.valueOf(table.getColumnName(i));
        }
        return array;
    }
    /**
     * Uses the same column range as obtenerEncabezadoTabla, so header and row arrays line up by
     * index.
     */
    public static String[] obtenerRowTabla(JTable table, int row, int columnaInicial) {
        String[] array;
        int columnas = table.getColumnCount();
        array = new String[columnas - columnaInicial];

        for (int i = columnaInicial, j = 0; i < columnas; i++, j++) {
            array[j] = obtenerValorFromCell(table, row, i);
        }
        return array;
    }

    /**
     * Returns null for a null table or negative indexes. Otherwise the text comes from
     * StringsUtils.obtenerTextoFromObject with its flag set to true.
     */
    public static String obtenerValorFromCell(JTable table, int row, int col){
        String valorCell = null;
        if (table != null && row >= 0 && col >= 0){
            valorCell = StringsUtils.obtenerTextoFromObject(table.getValueAt(row,col), true);
        }
        return valorCell;
    }

    public static void removeF2DefaultHotKey(JTable tblTabla){
        // Replaces the table's binding for F2 in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map
        // with a null action, so the key no longer triggers the table's own F2 action.
        tblTabla.registerKeyboardAction(null, KeyStroke.getKeyStroke("F2"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    /**
     * One counter for all tables. It is written both on the event thread and on the timer thread
     * of ejecutarAccionOnTableMouseReleased.
     */
    private static int tblOnMouseReleasedClickCount = 0;

    /**
     * Only left-button releases count. The first release starts a 300 ms timer, and a second
     * release before it fires resets the count and posts the double-click action. For example,
     * releases at 0 and 200 ms run only dobleClickAction, while a lone release runs
     * clickUnicoAction after 300 ms. Actions are posted with invokeLater because the timer fires
     * off the event thread.
     */
    public static void ejecutarAccionOnTableMouseReleased(MouseEvent evt, Runnable clickUnicoAction, Runnable dobleClickAction){
        if (evt.getButton() == MouseEvent.BUTTON1){
            tblOnMouseReleasedClickCount++;
            if (tblOnMouseReleasedClickCount > 1) { //ON_MOUSE_RELEASED_DOUBLE_CLICK
                tblOnMouseReleasedClickCount = 0;
                //ON_MOUSE_RELEASED_DOUBLE_CLICK
                if ( dobleClickAction != null){
                    SwingUtilities.invokeLater(dobleClickAction);
                }
            } else { //ON_MOUSE_RELEASED_SINGLE_CLICK
                java.util.Timer timerClickNoDoble = new java.util.Timer();
                timerClickNoDoble.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tblOnMouseReleasedClickCount == 1) { //ON_MOUSE_RELEASED_ONLY_SIMPLE_CLICK
                    tblOnMouseReleasedClickCount = 0;
                    //ON_MOUSE_RELEASED_ONLY_SIMPLE_CLICK
                    if (clickUnicoAction != null) {
                        SwingUtilities.invokeLater(clickUnicoAction);
                    }
                }
                // The count is cleared when the timer fires in every case, so the next release
                // starts a new window.
                tblOnMouseReleasedClickCount = 0;
            }
        }, 300);
    }
}
    }

    /**
     * Builds one map per view row from columnaInicial onward. Keys come from the header names and
     * values are cell texts from obtenerRowTabla.
     */
    public static ArrayList<HashMap> getHashMapFromTable(JTable table, int columnaInicial) throws Exception {
        ArrayList<HashMap> objetos = new ArrayList<>();

        String[] encabezadoTabla = obtenerEncabezadoTabla(table, columnaInicial);

        if(encabezadoTabla != null && encabezadoTabla.length > 0){
            for (int i = 0; i < table.getRowCount(); i++) {
                //CREAR DE HASHMAP POR CADA ROW DE LA TABLA
                String[] rowTabla = obtenerRowTabla(table, i, columnaInicial);

                if(rowTabla != null && rowTabla.length == encabezadoTabla.length){
                    HashMap obj = obtenerHashMapFromRow(encabezadoTabla, rowTabla);
                    objetos.add(obj);
                }
            }
        }
        return objetos;
    }

    /**
     * Keys drop all spaces and lowercase the first letter. For example, "Fecha Alta" becomes
     * "fechaAlta". Headers that reduce to the same key keep the later column's value, and an empty
     * header makes substring throw StringIndexOutOfBoundsException.
     */
    private static HashMap obtenerHashMapFromRow(String[] encabezadoTabla, String[] rowTabla) {
        HashMap obj = new HashMap();
        for (int i = 0; i < encabezadoTabla.length; i++) {
            String key = encabezadoTabla[i].replace(" ", "");
            key =  key.substring(0, 1).toLowerCase() + key.substring(1);
            String value = rowTabla[i];
            obj.put(key, value);
        }
        return obj;
    }

}
