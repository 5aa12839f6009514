/*
 * Base Swing panel for choosing several objects through a selection dialog and listing them in a
 * multi-select container. Subclasses supply the container, the bordered panel, the search button,
 * the dialog, and how each object yields its code and name. A search click runs
 * onBtnBuscarActionPerformed, which finds the parent dialog again, opens the subclass dialog and
 * passes its result to cargarObjetos. cargarObjetos adds each object as an item and then fires the
 * container's item action listener. Loading adds to the items already there; only limpiarPaneles
 * removes them.
 */
package interfaz.generic;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import utils.WindowUtils;

public abstract class PnlMultiSelectGenericoBase extends javax.swing.JPanel {

    private JComponent nextFocusComponent;

    private String titulo;

    /**
     * Null unless the panel sits inside a JDialog when it is looked up, and it is passed as is to
     * openSelectionDialog.
     */
    protected JDialog parentComponent;

    public PnlMultiSelectGenericoBase() {
        // parentComponent is looked up again when the selection dialog opens, once the panel
        // has been placed in its window.
        loadParentComponent();
    }

    // Uses the enclosing window as dialog parent when it is a JDialog
    private void loadParentComponent() {
        Window w = WindowUtils.findParentWindow(this);
        if (w != null && w instanceof JDialog) {
            parentComponent = (JDialog) w;
        }
    }

    abstract jmultiselect.MultiSelectContainer getMultiSelectContainer();

    abstract String obtenerNombreTabla();

    abstract JPanel getPnlObjeto();

    abstract void modulosPersonalizados();

    abstract JButton getBtnBuscar();

    /**
     * A null result makes cargarObjetos do nothing, so cancelling leaves the current items as they
     * were.
     */
    abstract ArrayList<?> openSelectionDialog(JDialog parentComponet);

    /**
     * Gives the int code stored with each item; obtenerNombre gives the text shown for it.
     */
    abstract int obtenerCodigo(Object objeto);

    abstract String obtenerNombre(Object objeto);

    /**
     * Removes every item before the helper clears and enables or disables the panel's child
     * components.
     */
    public void limpiarPaneles(boolean habilitado) {
        getMultiSelectContainer().removeAllItems();
        WindowUtils.habilitarYLimpiarPanel(getPnlObjeto(), habilitado);
    }

    public void habilitarPanel(boolean habilitado) {
        WindowUtils.habilitarPanelRecursive(getPnlObjeto(), habilitado);
    }

    @Override
    public void requestFocus() {
        getBtnBuscar().requestFocus();
    }

    protected ArrayList<?> obtenerObjetos() {
        return getMultiSelectContainer().getArrayObjects();
    }

    public void cargarObjetosSinActionDelegate(ArrayList<?> listaObjetos) {
        cargarObjetos(listaObjetos, false);
    }

    public void cargarObjetos(ArrayList<?> listaObjetos) {
        cargarObjetos(listaObjetos, true);
    }

    /**
     * A null list adds nothing and fires no listener, while an empty list still fires it once.
     */
    public void cargarObjetos(ArrayList<?> listaObjetos, boolean ejecutarListener) {
        if (listaObjetos != null) {
            for (int i = 0; i < listaObjetos.size(); i++) {
                Object objeto = listaObjetos.get(i);
                // Items are appended in list order, each keeping the original object next to its
                // code and name.
                getMultiSelectContainer().addItem(obtenerCodigo(objeto), obtenerNombre(objeto), objeto, false);
            }
            // The listener runs once after the whole batch, not once per item;
            // cargarObjetosSinActionDelegate skips it.
            if (ejecutarListener) {
                getMultiSelectContainer().runMultiSelectItemActionListener();
            }
        }
    }

    private void abrirSeleccionObjeto() {
        loadParentComponent();
        ArrayList<?> arrayObjeto = openSelectionDialog(parentComponent);
        cargarObjetos(arrayObjeto);
    }

    public void setMultiSelectOnItemChange(jmultiselect.MultiSelectContainer.MultiSelectOnItemChange multiSelectOnItemChange) {
        getMultiSelectContainer().setMultiSelectOnItemChange(multiSelectOnItemChange);
    }

    public JComponent getNextFocusComponent() {
        return nextFocusComponent;
    }

    public void setNextFocusComponent(JComponent nextFocusComponent) {
        this.nextFocusComponent = nextFocusComponent;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        // Requires the panel border to be a TitledBorder, or the cast throws ClassCastException.
        TitledBorder bordePanel = (TitledBorder) getPnlObjeto().getBorder();
        bordePanel.setTitle(titulo);
    }

    protected void onBtnBuscarActionPerformed() {
        abrirSeleccionObjeto();
    }
}
