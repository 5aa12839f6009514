package jmultiselect;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel de elementos seleccionados, cada uno con su codigo, su nombre y su objeto. Cada elemento
 * se muestra con su nombre y un boton que lo quita. El listener se entera cuando el conjunto
 * cambia: al quitar un elemento con su boton, al agregar uno con ejecutarListener en true, o
 * cuando se llama a runMultiSelectItemActionListener.
 */
public class MultiSelectContainer extends JPanel {

    private ArrayList<Item> items = new ArrayList<Item>();

    private MultiSelectOnItemChange multiSelectOnItemChange;

    public MultiSelectContainer() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    }

    /**
     * Un codigo que ya esta en el panel no se agrega de nuevo.
     */
    public void addItem(int codigo, String nombre, Object objeto, boolean ejecutarListener) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).codigo == codigo) {
                return;
            }
        }
        Item item = new Item(codigo, nombre, objeto);
        items.add(item);
        add(item);
        revalidate();
        repaint();
        if (ejecutarListener) {
            runMultiSelectItemActionListener();
        }
    }

    private void removeItem(Item item) {
        items.remove(item);
        remove(item);
        revalidate();
        repaint();
        runMultiSelectItemActionListener();
    }

    /**
     * Vacia el panel sin avisar al listener.
     */
    public void removeAllItems() {
        items.clear();
        removeAll();
        revalidate();
        repaint();
    }

    /**
     * Los objetos de los elementos, en el orden en que se agregaron.
     */
    public ArrayList<?> getArrayObjects() {
        ArrayList<Object> objetos = new ArrayList<Object>();
        for (int i = 0; i < items.size(); i++) {
            objetos.add(items.get(i).objeto);
        }
        return objetos;
    }

    public void runMultiSelectItemActionListener() {
        if (multiSelectOnItemChange != null) {
            multiSelectOnItemChange.onItemChange(getArrayObjects());
        }
    }

    public void setMultiSelectOnItemChange(MultiSelectOnItemChange multiSelectOnItemChange) {
        this.multiSelectOnItemChange = multiSelectOnItemChange;
    }

    public static interface MultiSelectOnItemChange {

        public abstract void onItemChange(ArrayList<?> objetos);
    }

    private class Item extends JPanel {

        private int codigo;
        private Object objeto;

        private Item(int codigo, String nombre, Object objeto) {
            this.codigo = codigo;
            this.objeto = objeto;
            setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
            setBorder(BorderFactory.createEtchedBorder());
            add(new JLabel(nombre));
            JButton btnQuitar = new JButton("x");
            btnQuitar.setMargin(new Insets(0, 2, 0, 2));
            btnQuitar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    removeItem(Item.this);
                }
            });
            add(btnQuitar);
        }
    }
}
