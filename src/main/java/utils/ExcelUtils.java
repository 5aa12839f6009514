/*
 * Writes string rows to, and reads them from, the first sheet of .xls workbooks through the JXL
 * library, and removes rows from an existing workbook. Export goes from a JTable into row arrays,
 * then into exportArrayToExcel, which writes each row with agregarFilaToExcel. Reading goes
 * through leerExcel, which tags each row with its index; leerExcelToObjects then turns those rows
 * into objects by calling convertRowToObject through reflection. eliminarFilasDeExcel edits a copy
 * in temp.xls in the working directory, then writes that copy back over the source file.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JTable;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelUtils {

    public static void exportJTableToExcel(File excelExport, JTable table, int cantColumnasSistema) throws IOException, Exception {
        // Row 0 of the list is the header and table row i becomes list row i + 1, so the header is
        // the only row made bold.
        ArrayList<String[]> filasExportar = new ArrayList<String[]>();
        // obtener filas a exportar
        int cantFilas = table.getRowCount();
        // obtener encabezado
        filasExportar.add(TableUtils.obtenerEncabezadoTabla(table, cantColumnasSistema));
        // obtener las filas
        for (int i = 0; i < cantFilas; i++) {
            filasExportar.add(TableUtils.obtenerRowTabla(table, i, cantColumnasSistema));
        }
        // exportar a excel
        ExcelUtils.exportArrayToExcel(excelExport, filasExportar, true);
    }

    /**
     * Creates or overwrites the file with one sheet named Report, where list index equals sheet
     * row index; only when agregarNegrita is set does row 0 get a bold font.
     */
    public static void exportArrayToExcel(File excelExport, ArrayList<String[]> filasExportar, boolean agregarNegrita) throws IOException, Exception {

        // Create a workbook object with the WorkbookSettings    
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(excelExport, ws);
        // Create a sheet    
        WritableSheet sheet = workbook.createSheet("Report", 0);
        try {
            // Create the cells 
            for (int row = 0; row < filasExportar.size(); row++) {
                String[] rowData = filasExportar.get(row);
                // solo la primera fila va en negrita
                ExcelUtils.agregarFilaToExcel(sheet, row, rowData, (agregarNegrita && row == 0));
            }
            // Nothing reaches the disk until this write, after every cell has been added.
            workbook.write();
            workbook.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Puts element i in column i of the given row in 10-point Arial, bold when isNegrita is set. A
     * null array writes nothing, and a null element becomes the text "null" through
     * String.valueOf. A cell that fails to be added is printed and skipped, so the rest of the row
     * is still written. The return value is always false.
     */
    public static boolean agregarFilaToExcel(WritableSheet sheet, int row, String[] agregarDataAEscribir, boolean isNegrita) {
        // Create cell
        if (agregarDataAEscribir != null) {
            for (int i = 0; i < agregarDataAEscribir.length; i++) {
                try {
                    // Create a label
                    WritableCellFormat cellFormat = new WritableCellFormat();
                    if (isNegrita) {
                        cellFormat.setFont(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
                    } else {
                        cellFormat.setFont(new WritableFont(WritableFont.ARIAL, 10));
                    }
                    String celdaValue = String.valueOf(agregarDataAEscribir[i]);
                    // crear celda
                    Label label = new Label(i, row, celdaValue, cellFormat);
                    sheet.addCell(label);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    // Obtener la cantidad de filas del Excel    
    public static int ultimaFilaExcel(File excelReport) throws Exception {
        // Holds -1 unless the read succeeds. On success the result is the first sheet's row count,
        // one more than the last zero-based index, so rows 0 to 9 give 10.
        int lastRowIndex = -1;
        try {
            Workbook wb = Workbook.getWorkbook(excelReport);
            Sheet sheet = wb.getSheet(0);
            lastRowIndex = sheet.getRows();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastRowIndex;
    }

    // Leer archivo Excel    
    public static ArrayList<String[]> leerExcel(File excelFile, int[] columnas) throws Exception {
        // Each array holds the zero-based row number as text in slot 0, then the text of the
        // requested columns in the order given. With columnas {2, 0}, sheet row 3 becomes {"3",
        // C4, A4}. Every row of the first sheet is read, header included, and an empty columnas
        // gives an empty list.
        ArrayList<String[]> datosExcel = new ArrayList<String[]>();
        try {
            Workbook wb = Workbook.getWorkbook(excelFile);
            Sheet sheet = wb.getSheet(0);
            if (columnas.length > 0) {
                for (int row = 0; row < sheet.getRows(); row++) {
                    String[] fila = new String[columnas.length + 1];
                    fila[0] = row + "";
                    for (int i = 0; i < columnas.length; i++) {
                        fila[i + 1] = sheet.getCell(columnas[i], row).getContents();
                    }
                    datosExcel.add(fila);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return datosExcel;
    }

    /**
     * Converts at most cantidadMaximaRows rows from the top, and a limit of 0 or less converts
     * none. The lookup uses the argument's runtime class, so objReflexion needs a public
     * convertRowToObject(String[]). A row whose call returns null, or fails, is left out, so the
     * result can be shorter than the limit.
     */
    public static ArrayList<?> leerExcelToObjects(File excelFile, int[] columnas, Object objReflexion, int cantidadMaximaRows) throws Exception {
        ArrayList<Object> objArray = new ArrayList<Object>();
        ArrayList<String[]> filas = ExcelUtils.leerExcel(excelFile, columnas);
        int cantidad = filas.size();
        if (cantidad > cantidadMaximaRows) {
            cantidad = cantidadMaximaRows;
        }
        for (int i = 0; i < cantidad; i++) {
            Object objTmp = GenericUtils.invocarMetodo(objReflexion, "convertRowToObject", filas.get(i));
            if (objTmp != null) {
                objArray.add(objTmp);
            }
        }
        return objArray;
    }

    // Eliminar filas de Excel    
    public static void eliminarFilasDeExcel(File excelFile, ArrayList<Integer> indicesFilasAEliminar) throws Exception {
        WritableWorkbook copyWB = null;
        Workbook tempWB = null;
        Exception errorCopia = null;
        try {
            try {
                tempWB = Workbook.getWorkbook(excelFile);
                //copiamos todo el workbook original 
                copyWB = Workbook.createWorkbook(new File("temp.xls"), tempWB);
                //obtenemos el primer sheet del workbook
                WritableSheet sheet0 = copyWB.getSheet(0);
                // Indices are original zero-based rows in ascending order. After each removal
                // every later index drops by one, because the rows below shift up. For example,
                // {2, 5} removes row 2 and becomes {1, 4}, then removes row 4, which was row 5.
                // The caller's list is changed in place.
                if (indicesFilasAEliminar != null && indicesFilasAEliminar.size() > 0) {
                    // eliminamos filas
                    for (int i = 0; i < indicesFilasAEliminar.size(); i++) {
                        sheet0.removeRow(indicesFilasAEliminar.get(i));
                        // actualizamos los indices
                        for (int j = i; j < indicesFilasAEliminar.size(); j++) {
                            indicesFilasAEliminar.set(j, indicesFilasAEliminar.get(j) - 1);
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        } finally {
            try {
                // Runs even when the removal failed. Each step has its own try, so one failure
                // does not stop the rest. A failed write or copy back is thrown once the temp
                // file is deleted, and a failed write of the temp file skips the copy back.
                copyWB.write();
            } catch (Exception ex) {
                errorCopia = ex;
            }
            try {
                copyWB.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                tempWB.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                try {
                    //volvemos a copiar el workbook temporal en el archivo original
                    if (errorCopia != null) {
                        throw errorCopia;
                    }
                    // The edited copy is reopened from temp.xls and copied into a new workbook
                    // over excelFile.
                    tempWB = Workbook.getWorkbook(new File("temp.xls"));
                    copyWB = Workbook.createWorkbook(excelFile, tempWB);
                } catch (Exception ex) {
                    errorCopia = ex;
                }
                try {
                    //escribimos y cerramos el workbook
                    copyWB.write();
                } catch (Exception ex) {
                    // Keeps the earliest error, so that is the one thrown.
                    errorCopia = errorCopia != null ? errorCopia : ex;
                }
                try {
                    copyWB.close();
                } catch (Exception ex) {
                    errorCopia = errorCopia != null ? errorCopia : ex;
                }
                try {
                    tempWB.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            finally {
                // borramos el workbook temporal
                try {
                    new File("temp.xls").delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only when the removal itself did not fail, whose error goes out first.
        if (errorCopia != null) {
            throw errorCopia;
        }
    }
}
