/*
 * Exercises the Swing controls of the example practices window by driving them the way a user
 * would, then checking text fields, borders, lists, the clipboard and the values they report back.
 * Each test gets a fresh dialog opened on the event dispatch thread, and every open window is
 * disposed afterwards. The helpers below share one rule: Swing state is touched or read only
 * through enEdt. Modal windows are opened with invokeLater or from another thread so the test
 * thread stays free to find and answer them. Waits poll on the EDT with a timeout of about ten
 * seconds.
 */
package interfaz.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import entidad.NomencladorPractica;
import interfaz.generic.DlgConfiguracionImpresion.ConfiguracionImpresion;
import interfaz.generic.DlgEjemploPracticas.DlgSeleccionPractica;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.WindowUtils;

/**
 * The library's controls as the example window uses them. Opens windows: run under xvfb-run.
 */
public class DlgEjemploPracticasTest {

    /**
     * Created and shown on the EDT in abrir, so each test starts from a window built before it
     * runs.
     */
    private DlgEjemploPracticas dialogo;
    /**
     * Collects whatever the controls' callbacks report; JUnit makes a new instance per test, so
     * the list starts empty each time.
     */
    private ArrayList<Object> avisos = new ArrayList<Object>();

    /**
     * Runs once before any instance exists, so the property is set before the first window is
     * created.
     */
    @BeforeClass
    public static void conPantalla() {
        // Robolectric sets java.awt.headless=true when it loads; these tests need the X display.
        System.setProperty("java.awt.headless", "false");
    }

    /**
     * Grants only the add and edit permissions before the window is built, which is what makes
     * ventanaTeclasPermisosYEsc see Agregar but not Quitar.
     */
    @Before
    public void abrir() throws Exception {
        WindowUtils.cargarPermisosUsuario(new ArrayList<String>(Arrays.asList("DlgEjemploPracticasAgregar", "DlgEjemploPracticasEditar")));
        // The dialog is created and shown inside a single EDT task, so tests never see it half
        // built.
        enEdt(() -> {
            dialogo = new DlgEjemploPracticas();
            WindowUtils.preapareJDialog(dialogo, false, true);
            dialogo.setVisible(true);
        });
    }

    @After
    public void cerrar() throws Exception {
        // Disposes every window, not just the dialog, so a selection list or confirmation left
        // open by a failed test cannot leak into the next one.
        enEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    public void selectorBuscaPorCodigoNombreBotonYDobleClicYSeLimpia() throws Exception {
        DlgEjemploPracticas.PnlSelectorPractica selector = dialogo.pnlSelector;
        ArrayList<NomencladorPractica> practicas = DlgEjemploPracticas.practicasEjemplo();
        enEdt(() -> {
            selector.setActionDelegate(avisos::add);
            // Typing "3" and leaving the field selects practicas.get(2), whose name is expected to
            // appear in the name field.
            selector.getTxtCodigo().setText("3");
            // Leaving the code field: its own focus listener, as the focus manager would call it.
            Arrays.stream(selector.getTxtCodigo().getFocusListeners())
                    .forEach(l -> l.focusLost(new FocusEvent(selector.getTxtCodigo(), FocusEvent.FOCUS_LOST)));
        });
        assertEquals("Ecografía abdominal", selector.getTxtNombre().getText());
        enEdt(() -> {
            // Firing the name field's action with "hemo" searches by name and fills the code with
            // "5", the fifth sample (practicas.get(4)).
            selector.getTxtNombre().setText("hemo");
            selector.getTxtNombre().postActionEvent();
        });
        assertEquals("5", selector.getTxtCodigo().getText());

        // Search button: the list opens over the ABM and the choice is loaded.
        JButton btnBuscar = componentes(selector, JButton.class).get(0);
        // doClick opens a modal list, so it is posted with invokeLater; a blocking enEdt call
        // would not return until the list closed.
        SwingUtilities.invokeLater(btnBuscar::doClick);
        DlgSeleccionPractica seleccion = esperarVentana(DlgSeleccionPractica.class);
        // The list must be owned by the example window so that it opens over it.
        assertSame(dialogo, seleccion.getOwner());
        enEdt(() -> {
            // Index 1 of the list is practicas.get(1); Aceptar closes the list and loads that
            // choice into the selector.
            componentes(seleccion, JList.class).get(0).setSelectedIndex(1);
            boton(seleccion, "Aceptar").doClick();
        });
        // The choice arrives after the modal list closes, so the name is polled rather than read
        // right away.
        esperar(() -> "Electrocardiograma".equals(selector.getTxtNombre().getText()));
        // The panel title shows the chosen practice's price, here 3200.0 for the
        // electrocardiogram.
        assertEquals("Práctica ($ 3200.0)", ((TitledBorder) selector.getPnlObjeto().getBorder()).getTitle());

        // Double click on the name only shows the list; the selection stays.
        SwingUtilities.invokeLater(() -> selector.getTxtNombre().dispatchEvent(new MouseEvent(selector.getTxtNombre(),
                MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        // A MOUSE_RELEASED event with clickCount 2 is what opens this view; the assertion below
        // expects exactly one entry in it.
        DlgSeleccionPractica vista = esperarVentana(DlgSeleccionPractica.class);
        enEdt(() -> assertEquals(1, componentes(vista, JList.class).get(0).getModel().getSize()));
        enEdt(vista::dispose);
        esperar(() -> !vista.isShowing());

        // The second button inside the selector clears it, which empties the name and notifies the
        // delegate with null.
        enEdt(() -> componentes(selector, JButton.class).get(1).doClick());
        assertEquals("", selector.getTxtNombre().getText());
        // The delegate heard every selection (the code field's focus loss while a list is open
        // may repeat the current one).
        ArrayList<Object> oidas = new ArrayList<Object>();
        // Collapses consecutive repeats by reference, so a repeated notification for the same
        // object counts once (two nulls in a row also collapse).
        avisos.forEach(p -> {
            if (oidas.isEmpty() || oidas.get(oidas.size() - 1) != p) {
                oidas.add(p);
            }
        });
        // Expected order of selections: by code (index 2), by name (index 4), from the list (index
        // 1), then the clear (null).
        assertEquals(Arrays.asList(practicas.get(2).getCodigo(), practicas.get(4).getCodigo(), practicas.get(1).getCodigo(), null),
                Arrays.asList(oidas.stream().map(p -> p == null ? null : ((NomencladorPractica) p).getCodigo()).toArray()));
    }

    @Test
    public void multiSelectCargaAgregaQuitaYAvisa() throws Exception {
        DlgEjemploPracticas.PnlMultiSelectPractica multi = dialogo.pnlMultiSelect;
        ArrayList<NomencladorPractica> practicas = DlgEjemploPracticas.practicasEjemplo();
        enEdt(() -> {
            // The callback records only the size of the current selection, so each change shows up
            // as one number in avisos.
            multi.setMultiSelectOnItemChange(objetos -> avisos.add(objetos.size()));
            // Loading two objects fires the callback once, with 2.
            multi.cargarObjetos(new ArrayList<Object>(Arrays.asList(practicas.get(0), practicas.get(2))));
        });
        assertEquals(Arrays.asList(2), avisos);

        SwingUtilities.invokeLater(multi.getBtnBuscar()::doClick);
        DlgSeleccionPractica seleccion = esperarVentana(DlgSeleccionPractica.class);
        assertSame(dialogo, seleccion.getOwner());
        enEdt(() -> {
            // Choosing list indices 1 and 3 appends two more practices; the two loaded earlier
            // keep their place first, giving codes 1, 3, 2, 4.
            componentes(seleccion, JList.class).get(0).setSelectedIndices(new int[]{1, 3});
            boton(seleccion, "Aceptar").doClick();
        });
        esperar(() -> multi.obtenerObjetos().size() == 4);
        assertEquals(Arrays.asList(1, 3, 2, 4), codigos(multi.obtenerObjetos()));

        // The first "x" button removes the first item (code 1); each add and remove fired the
        // callback, so avisos becomes 2, 4, 3.
        enEdt(() -> boton(multi, "x").doClick());
        assertEquals(Arrays.asList(3, 2, 4), codigos(multi.obtenerObjetos()));
        assertEquals(Arrays.asList(2, 4, 3), avisos);
        // Clearing removes the items together with their "x" buttons; avisos is not checked after
        // this.
        enEdt(() -> multi.limpiarPaneles(true));
        assertTrue(multi.obtenerObjetos().isEmpty());
        assertTrue(componentes(multi, JButton.class).stream().noneMatch(b -> "x".equals(b.getText())));
    }

    @Test
    public void configuracionImpresionJuntaOSeparadaConOSinAnexos() throws Exception {
        // Two impressions with attachments: both choices are offered, and ticking them makes the
        // result report true for each.
        ConfiguracionImpresion junta = configurar(2, true, dlg -> {
            boton(dlg, "Imprimir todo junto en un solo PDF").setSelected(true);
            boton(dlg, "Incluir archivos anexos").setSelected(true);
        });
        assertTrue(junta.isImpresionJunta());
        assertTrue(junta.isIncluirArchivosAnexos());
        // One impression without attachments: both choices are hidden and come back false.
        ConfiguracionImpresion unica = configurar(1, false, dlg -> {
            assertFalse(boton(dlg, "Incluir archivos anexos").isShowing());
            assertFalse(boton(dlg, "Imprimir en PDF separados").isShowing());
        });
        assertFalse(unica.isImpresionJunta());
        assertFalse(unica.isIncluirArchivosAnexos());
    }

    @Test
    public void ventanaTeclasPermisosYEsc() throws Exception {
        // Agregar was granted in abrir and Quitar was not, so only the first is visible.
        assertTrue(boton(dialogo, "Agregar").isVisible());
        assertFalse(boton(dialogo, "Quitar").isVisible());
        // The tooltip carries the button's key, which is why F2 below triggers Editar.
        assertEquals("Editar (F2)", boton(dialogo, "Editar").getToolTipText());

        // F1 sent from the notes field reaches a window-level action that reports the five rows of
        // the table.
        tecla(dialogo.txtObservaciones, KeyEvent.VK_F1, 0);
        assertEquals("En la tabla: 5 prácticas", dialogo.lblEstado.getText());
        // Selecting row 0, column 4 gives Editar a current row; that row is the consultation.
        enEdt(() -> dialogo.tblPracticas.changeSelection(0, 4, false, false));
        // From inside the table: its own F2 (edit cell) is taken away in favour of Editar.
        tecla(dialogo.tblPracticas, KeyEvent.VK_F2, 0);
        assertEquals("Editando: Consulta médica", dialogo.lblEstado.getText());
        // F3 leaves the table with all five rows.
        tecla(dialogo.tblPracticas, KeyEvent.VK_F3, 0);
        assertEquals(5, dialogo.tblPracticas.getRowCount());

        // Esc asks for confirmation in a modal JOptionPane, so the key is posted with invokeLater
        // to keep the test thread free.
        SwingUtilities.invokeLater(() -> tecla(dialogo.txtObservaciones, KeyEvent.VK_ESCAPE, 0));
        esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && !componentes((Container) w, JOptionPane.class).isEmpty()));
        // Setting the option pane's value to YES answers and closes the confirmation.
        enEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> componentes((Container) w, JOptionPane.class).stream()).forEach(o -> o.setValue(JOptionPane.YES_OPTION)));
        // Confirming closes and disposes the dialog, after which it is no longer displayable.
        esperar(() -> !dialogo.isDisplayable());
    }

    @Test
    public void ventanaMenusDeshacerHabilitarYLimpiar() throws Exception {
        // The notes field carries a Cut/Copy/Paste popup, in that order.
        assertEquals(Arrays.asList("Cut", "Copy", "Paste"), Arrays.asList(Arrays.stream(dialogo.txtObservaciones
                .getComponentPopupMenu().getComponents()).map(c -> ((JMenuItem) c).getText()).toArray()));
        enEdt(() -> {
            // With row 1, column 4 selected, the first item of the table's popup copies that cell,
            // "Ecografía abdominal", to the system clipboard.
            dialogo.tblPracticas.changeSelection(1, 4, false, false);
            ((JMenuItem) dialogo.tblPracticas.getComponentPopupMenu().getComponent(0)).doClick();
        });
        assertEquals("Ecografía abdominal", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        enEdt(() -> dialogo.txtObservaciones.setText("en ayunas"));
        // Ctrl+Z undoes the setText back to empty, and Ctrl+Y redoes it.
        tecla(dialogo.txtObservaciones, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("", dialogo.txtObservaciones.getText());
        tecla(dialogo.txtObservaciones, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("en ayunas", dialogo.txtObservaciones.getText());

        enEdt(() -> {
            dialogo.dchFecha.setDate(new Date());
            dialogo.cmbPractica.setSelectedIndex(2);
            // Clearing with false resets every kind of field in the panel (date to null, combo to
            // index 0, text to empty) and disables them.
            WindowUtils.habilitarYLimpiarPanel(dialogo.pnlDatos, false);
        });
        assertNull(dialogo.dchFecha.getDate());
        assertEquals(0, dialogo.cmbPractica.getSelectedIndex());
        assertEquals("", dialogo.txtObservaciones.getText());
        assertFalse(dialogo.txtObservaciones.isEnabled());
        // The date chooser's inner editor is checked, so disabling has to reach nested components,
        // and enabling below must reach them too.
        assertFalse(dialogo.dchFecha.getDateEditor().getUiComponent().isEnabled());
        enEdt(() -> WindowUtils.habilitarPanelRecursive(dialogo.pnlDatos, true));
        assertTrue(dialogo.dchFecha.getDateEditor().getUiComponent().isEnabled());
    }

    // Opens the dialog the house way from another thread, as a caller off the EDT would, and
    // answers it on the EDT.
    private ConfiguracionImpresion configurar(int cantidad, boolean anexos, java.util.function.Consumer<JDialog> elegir) throws Exception {
        // seleccionObjetoABM runs off the EDT on its own thread, as a background caller would, and
        // blocks until the dialog is answered.
        FutureTask<Object> tarea = new FutureTask<Object>(() -> WindowUtils.seleccionObjetoABM(new DlgConfiguracionImpresion(dialogo, cantidad, anexos), true));
        new Thread(tarea).start();
        DlgConfiguracionImpresion dlg = esperarVentana(DlgConfiguracionImpresion.class);
        enEdt(() -> {
            // The caller's choices are made on the EDT, and "Generar PDF" then closes the dialog
            // so the worker thread returns.
            elegir.accept(dlg);
            boton(dlg, "Generar PDF").doClick();
        });
        // If the dialog never closes, get throws a TimeoutException after ten seconds instead of
        // hanging the test.
        return (ConfiguracionImpresion) tarea.get(10, TimeUnit.SECONDS);
    }

    /**
     * Sends a single KEY_PRESSED with no key char; this is enough for key bindings that react to
     * key presses.
     */
    private static void tecla(Component componente, int codigo, int modificadores) {
        Runnable envio = () -> componente.dispatchEvent(new KeyEvent(componente, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modificadores, codigo, KeyEvent.CHAR_UNDEFINED));
        // invokeAndWait cannot be called from the EDT itself, so a call already on it dispatches
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            envio.run();
        } else {
            enEdt(envio);
        }
    }

    private static ArrayList<Integer> codigos(ArrayList<?> practicas) {
        ArrayList<Integer> codigos = new ArrayList<Integer>();
        // Each element must be a NomencladorPractica, otherwise the cast throws.
        practicas.forEach(p -> codigos.add(((NomencladorPractica) p).getCodigo()));
        return codigos;
    }

    /**
     * Depth-first and in component order, without the root itself; a match is still searched
     * inside, so nested matches follow their parent.
     */
    static <T> ArrayList<T> componentes(Container raiz, Class<T> tipo) {
        ArrayList<T> encontrados = new ArrayList<T>();
        for (Component hijo : raiz.getComponents()) {
            if (tipo.isInstance(hijo)) {
                encontrados.add(tipo.cast(hijo));
            }
            if (hijo instanceof Container) {
                encontrados.addAll(componentes((Container) hijo, tipo));
            }
        }
        return encontrados;
    }

    static AbstractButton boton(Container raiz, String texto) {
        // Matches on exact text and takes the first in search order; with no match, get throws
        // NoSuchElementException.
        return componentes(raiz, AbstractButton.class).stream().filter(b -> texto.equals(b.getText())).findFirst().get();
    }

    /**
     * Runs the action on the EDT and waits; an assertion failing inside it is an Error and is
     * rethrown as it is, so the test reports the real failure.
     */
    static void enEdt(Runnable accion) {
        try {
            SwingUtilities.invokeAndWait(accion);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // Any other exception from the action, or an interrupt, is turned into an
            // AssertionError, so callers need no throws clause for it.
            throw new AssertionError(e.getCause());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // The condition is read on the EDT, so it sees whole events only.
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // A one-element array lets the lambda running on the EDT write the result back to this
        // thread.
        boolean[] cumplida = new boolean[1];
        // Up to 200 checks, 50 ms apart, about ten seconds in all; the first check also comes
        // after a sleep.
        for (int i = 0; i < 200 && !cumplida[0]; i++) {
            Thread.sleep(50);
            enEdt(() -> cumplida[0] = condicion.getAsBoolean());
        }
        assertTrue("timed out", cumplida[0]);
    }

    static <T extends Window> T esperarVentana(Class<T> tipo) throws InterruptedException {
        esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> tipo.isInstance(w) && w.isShowing()));
        // If several windows of the type are showing, the first in Window.getWindows order is
        // returned.
        return tipo.cast(Arrays.stream(Window.getWindows()).filter(w -> tipo.isInstance(w) && w.isShowing()).findFirst().get());
    }
}
