/*
 * Abstract Swing panel that draws a titled box holding a MultiSelectContainer and a search button,
 * and supplies these widgets to PnlMultiSelectGenericoBase through the three overridden getters.
 * Clicks on the button are passed to onBtnBuscarActionPerformed, so the search behaviour lives in
 * that method rather than here. This class only builds the widgets and the layout.
 */
package interfaz.generic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import jmultiselect.MultiSelectContainer;

/**
 * Componente para selección de elementos, muy util cuando hay varios elementos
 * para seleccionar de una coleccion inicial con varios elementos
 */
public abstract class PnlMultiSelectGenerico extends PnlMultiSelectGenericoBase {

    private JButton btnBuscar;
    private Box.Filler filler4;
    private MultiSelectContainer multiSelectContainer;
    private JPanel pnlObjeto;

    /**
     * Definido solo para cargar la capa visual.
     */
    public PnlMultiSelectGenerico() {
        // initComponents creates all four fields here, so the getters return null until it has
        // run.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        pnlObjeto = new JPanel();
        multiSelectContainer = new MultiSelectContainer();
        // Minimum and preferred width 5 keeps a gap between the list and the button, and its large
        // maximum width lets it take spare horizontal room.
        filler4 = new Box.Filler(new Dimension(5, 1), new Dimension(5, 1), new Dimension(32767, 0));
        btnBuscar = new JButton();

        setPreferredSize(new Dimension(420, 65));

        // A line border padded by 3 px sits inside a titled border whose text is "Título" until it
        // is changed through the panel that getPnlObjeto returns.
        pnlObjeto.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createEmptyBorder(3, 3, 3, 3)), "Título", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
        pnlObjeto.setPreferredSize(new Dimension(944, 65));
        pnlObjeto.setLayout(new BoxLayout(pnlObjeto, BoxLayout.LINE_AXIS));

        // The preferred width of 900 makes the container claim most of pnlObjeto's preferred width
        // of 944, leaving room for the filler and the button.
        multiSelectContainer.setPreferredSize(new Dimension(900, 2));
        pnlObjeto.add(multiSelectContainer);
        pnlObjeto.add(filler4);

        btnBuscar.setBackground(new Color(255, 255, 255));
        // The icon has to exist on the classpath at /iconos/search.png; if getResource returns
        // null, new ImageIcon throws and the panel cannot be built.
        btnBuscar.setIcon(new ImageIcon(getClass().getResource("/iconos/search.png"))); // NOI18N
        btnBuscar.setMargin(new Insets(2, 2, 2, 2));
        btnBuscar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBuscarActionPerformed(evt);
            }
        });
        pnlObjeto.add(btnBuscar);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // pnlObjeto fills the whole panel, with a preferred width of 420 matching
        // setPreferredSize, and it may grow to Short.MAX_VALUE in both directions.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlObjeto, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlObjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * Only forwards to onBtnBuscarActionPerformed; the event object is not passed on.
     */
    private void btnBuscarActionPerformed(ActionEvent evt) {
        onBtnBuscarActionPerformed();
    }

    @Override
    protected JButton getBtnBuscar() {
        return btnBuscar;
    }

    @Override
    protected MultiSelectContainer getMultiSelectContainer() {
        return multiSelectContainer;
    }

    @Override
    protected JPanel getPnlObjeto() {
        return pnlObjeto;
    }
}
