/*
 * Base for a selector of one object. It keeps the current object, shows its code and name in two
 * text fields and notifies an optional delegate. An object comes in three ways. Leaving the code
 * field looks it up by code. Enter in the name field, or the search button, calls
 * findObjectOrOpenDialog with the name text or with null. The remove button clears it. Every path
 * ends in cargarObjeto, which updates the fields and the custom title before calling the delegate.
 */
package interfaz.generic;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import utils.WindowUtils;

public abstract class PnlSelectorGenericoBase extends javax.swing.JPanel {

    /**
     * Null when nothing is selected, and set only by cargarObjetoSinActionDelegate.
     */
    private Object objeto;

    private String titulo;

    /**
     * Null until setParentComponent is called, and handed unchanged to the dialog methods.
     */
    protected JDialog parentComponent;

    private PnlSelectorObjetoActionDelegate actionDelegate;

    private boolean ocultarCodigo;

    public void setParentComponent(JDialog parentComponent) {
        this.parentComponent = parentComponent;
    }

    public PnlSelectorGenericoBase() {
    }

    abstract JTextField getTxtCodigo();

    abstract JTextField getTxtNombre();

    abstract JPanel getPnlObjeto();

    abstract void modulosPersonalizados();

    abstract Object findObjectOrOpenDialog(JDialog parentComponent, String textoBusqueda);

    abstract void openDialogWithOutSelection(JDialog parentComponent, String textoBuscado);

    abstract String obtenerNombreTabla();

    abstract Object searchObjectByCodigo(String codigo);

    abstract String obtenerCodigo(Object objeto);

    abstract String obtenerNombre(Object objeto);

    /**
     * The selection is cleared, and the delegate told, before the helper resets the panel's
     * components.
     */
    public void limpiarPaneles(boolean habilitado) {
        cargarObjeto(null);
        WindowUtils.habilitarYLimpiarPanel(getPnlObjeto(), habilitado);
    }

    public void limpiarPaneles() {
        cargarObjeto(null);
    }

    public void habilitarPanel(boolean habilitado) {
        WindowUtils.habilitarPanelRecursive(getPnlObjeto(), habilitado);
    }

    @Override
    public void requestFocus() {
        // Once setOcultarCodigo(true) hides the code field, focus goes to the name field.
        if (getTxtCodigo().isVisible()) {
            getTxtCodigo().requestFocus();
        } else {
            getTxtNombre().requestFocus();
        }
    }

    protected Object obtenerObjeto() {
        return objeto;
    }

    /**
     * With null, both fields become "" and cargarTituloPersonalizado still receives null. The
     * delegate is not called.
     */
    protected void cargarObjetoSinActionDelegate(Object objeto) {
        this.objeto = objeto;
        String codigo = "";
        String nombre = "";
        if (objeto != null) {
            codigo = obtenerCodigo(objeto);
            nombre = obtenerNombre(objeto);
        }
        getTxtCodigo().setText(codigo);
        getTxtNombre().setText(nombre);
        cargarTituloPersonalizado(objeto);
    }

    protected void cargarObjeto(Object objeto) {
        cargarObjetoSinActionDelegate(objeto);
        // The delegate runs after the fields are updated, so it sees them filled; it also runs for
        // null.
        if (actionDelegate != null) {
            actionDelegate.onObjectSelectedListener(objeto);
        }
    }

    private void abrirSeleccionObjeto(String textoBusqueda) {
        // A null result, from a failed search or a cancelled dialog, clears the current selection.
        Object objeto = findObjectOrOpenDialog(parentComponent, textoBusqueda);
        cargarObjeto(objeto);
    }

    public PnlSelectorObjetoActionDelegate getActionDelegate() {
        return actionDelegate;
    }

    public void setActionDelegate(PnlSelectorObjetoActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    public static interface PnlSelectorObjetoActionDelegate {

        public abstract void onObjectSelectedListener(Object objeto);
    }

    private JComponent nextFocusComponent;

    private JComponent getNextFocusComponent() {
        return nextFocusComponent;
    }

    public void setNextFocusComponent(JComponent nextFocusComponent) {
        this.nextFocusComponent = nextFocusComponent;
    }

    public JComponent getFocusComponent() {
        JTextField txtCodigo = getTxtCodigo();
        if (getTxtCodigo() != null && getTxtCodigo().isVisible()) {
            return txtCodigo;
        } else {
            return getTxtNombre();
        }
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        // Drops any complement shown earlier by showTitulo.
        showTitulo(null);
    }

    public void showTitulo(String complemento) {
        String tituloMostrar;
        if (complemento != null) {
            // Joins with one space, so titulo "Cliente" with complement "(activo)" shows "Cliente
            // (activo)".
            tituloMostrar = titulo + " " + complemento;
        } else {
            tituloMostrar = titulo;
        }
        TitledBorder bordePanel = (TitledBorder) getPnlObjeto().getBorder();
        bordePanel.setTitle(tituloMostrar);
        // Invalidate and repaint so the row shows the new title at once.
        getPnlObjeto().invalidate();
        getPnlObjeto().repaint();
    }

    public boolean isOcultarCodigo() {
        return ocultarCodigo;
    }

    public void setOcultarCodigo(boolean ocultarCodigo) {
        this.ocultarCodigo = ocultarCodigo;
        getTxtCodigo().setVisible(!ocultarCodigo);
    }

    abstract void cargarTituloPersonalizado(Object objeto);

    // CONTROLADORES DE EVENTOS
    protected void onTxtCodigoFocusLost() {
        // A blank code leaves the current selection alone and runs no search.
        if (getTxtCodigo().getText().trim().isEmpty()) {
            return;
        }
        try {
            // Searches with the trimmed text, so " 12 " looks up "12". A miss returns null, which
            // clears the selection, and focus moves on only after a hit.
            Object objeto = searchObjectByCodigo(getTxtCodigo().getText().trim());
            cargarObjeto(objeto);
            if (objeto != null && nextFocusComponent != null) {
                nextFocusComponent.requestFocusInWindow();
            }
        } catch (Exception e) {
            // Any exception from the search or the load is printed and swallowed, so focus stays
            // where it is.
            e.printStackTrace();
        }
    }

    protected void onTxtCodigoActionPerformed() {
        // Enter only moves focus, and losing focus then runs the code lookup.
        getTxtNombre().requestFocus();
    }

    protected void onTxtNombreMouseReleased(java.awt.event.MouseEvent evt) {
        // Two or more clicks open the dialog. The method returns nothing, so the current object is
        // not changed here.
        if (evt.getClickCount() > 1) {
            openDialogWithOutSelection(parentComponent, getTxtNombre().getText());
        }
    }

    protected void onTxtNombreActionPerformed() {
        abrirSeleccionObjeto(getTxtNombre().getText());
    }

    protected void onBtnBuscarActionPerformed() {
        abrirSeleccionObjeto(null);
    }

    protected void onBtnQuitarActionPerformed() {
        cargarObjeto(null);
    }

}
