/*
 * Concrete layout for the single-object selector. It holds a code field, a search button, a name
 * field and a remove button, in one row inside a titled panel. Each Swing event handler only
 * forwards to the matching on* handler in PnlSelectorGenericoBase, which does the lookup and
 * loading. The class stays abstract, because the search and naming methods still come from
 * subclasses.
 */
package interfaz.generic;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class PnlSelectorGenerico extends PnlSelectorGenericoBase {

    /**
     * Builds the widgets before any base-class method can reach them through the getters; the base
     * constructor touches none of them.
     */
    public PnlSelectorGenerico() {
        initComponents();
    }

    @Override
    protected JTextField getTxtCodigo() {
        return txtCodigo;
    }

    @Override
    protected JTextField getTxtNombre() {
        return txtNombre;
    }

    @Override
    protected JPanel getPnlObjeto() {
        return pnlObjeto;
    }

    /**
     * Leaving the code field triggers the lookup by the typed code.
     */
    private void txtCodigoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodigoFocusLost
        onTxtCodigoFocusLost();
    }//GEN-LAST:event_txtCodigoFocusLost

    private void txtCodigoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodigoActionPerformed
        onTxtCodigoActionPerformed();
    }//GEN-LAST:event_txtCodigoActionPerformed

    /**
     * The base handler opens the dialog only on a double click.
     */
    private void txtNombreMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtNombreMouseReleased
        onTxtNombreMouseReleased(evt);
    }//GEN-LAST:event_txtNombreMouseReleased

    private void txtNombreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtNombreActionPerformed
        onTxtNombreActionPerformed();
    }//GEN-LAST:event_txtNombreActionPerformed

    /**
     * Search with no text: the base handler passes null as the search text.
     */
    private void btnBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnBuscarActionPerformed
        onBtnBuscarActionPerformed();
    }//GEN-LAST:event_btnBuscarActionPerformed

    /**
     * The remove button clears the selection, and the delegate is notified with null.
     */
    private void btnEliminarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEliminarActionPerformed
        onBtnQuitarActionPerformed();
    }//GEN-LAST:event_btnEliminarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBuscar;
    private javax.swing.JButton btnEliminar;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler4;
    private javax.swing.Box.Filler filler7;
    private javax.swing.Box.Filler filler8;
    /**
     * The only container of the row; its TitledBorder is what setTitulo and showTitulo rewrite.
     */
    private javax.swing.JPanel pnlObjeto;
    private javax.swing.JTextField txtCodigo;
    private javax.swing.JTextField txtNombre;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {

        pnlObjeto = new javax.swing.JPanel();
        // Each filler is a fixed gap of 2 or 5 pixels that may stretch horizontally only, since
        // its maximum height is 0.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(2, 1), new java.awt.Dimension(2, 1), new java.awt.Dimension(32767, 0));
        txtCodigo = new javax.swing.JTextField();
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(5, 1), new java.awt.Dimension(5, 1), new java.awt.Dimension(32767, 0));
        btnBuscar = new javax.swing.JButton();
        filler4 = new javax.swing.Box.Filler(new java.awt.Dimension(5, 1), new java.awt.Dimension(5, 1), new java.awt.Dimension(32767, 0));
        txtNombre = new javax.swing.JTextField();
        filler8 = new javax.swing.Box.Filler(new java.awt.Dimension(5, 1), new java.awt.Dimension(5, 1), new java.awt.Dimension(32767, 0));
        btnEliminar = new javax.swing.JButton();
        filler7 = new javax.swing.Box.Filler(new java.awt.Dimension(5, 1), new java.awt.Dimension(5, 1), new java.awt.Dimension(32767, 0));

        // The "Título" text is a placeholder until setTitulo replaces it, and its border must stay
        // a TitledBorder for that cast to work.
        pnlObjeto.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), "Título", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        // LINE_AXIS lays the children out left to right in the order they are added below.
        pnlObjeto.setLayout(new javax.swing.BoxLayout(pnlObjeto, javax.swing.BoxLayout.LINE_AXIS));
        pnlObjeto.add(filler1);

        // Fixed at 90 by 21 pixels through the maximum and preferred sizes, so extra width never
        // goes to the code field.
        txtCodigo.setMaximumSize(new java.awt.Dimension(90, 21));
        txtCodigo.setMinimumSize(new java.awt.Dimension(6, 21));
        txtCodigo.setPreferredSize(new java.awt.Dimension(90, 21));
        txtCodigo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCodigoFocusLost(evt);
            }
        });
        txtCodigo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodigoActionPerformed(evt);
            }
        });
        pnlObjeto.add(txtCodigo);
        pnlObjeto.add(filler3);

        btnBuscar.setBackground(new java.awt.Color(255, 255, 255));
        // getResource returns null if the icon is not on the classpath, and the ImageIcon
        // constructor then fails, so the panel cannot be built.
        btnBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/iconos/search.png"))); // NOI18N
        btnBuscar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBuscarActionPerformed(evt);
            }
        });
        pnlObjeto.add(btnBuscar);
        pnlObjeto.add(filler4);

        // The unbounded maximum width makes the name field take all the extra row width left after
        // the fixed-size parts.
        txtNombre.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 21));
        txtNombre.setMinimumSize(new java.awt.Dimension(6, 21));
        txtNombre.setPreferredSize(new java.awt.Dimension(6, 21));
        txtNombre.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                txtNombreMouseReleased(evt);
            }
        });
        txtNombre.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtNombreActionPerformed(evt);
            }
        });
        pnlObjeto.add(txtNombre);
        pnlObjeto.add(filler8);

        btnEliminar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/iconos/delete.png"))); // NOI18N
        // Minimum, preferred and maximum are all 24 by 24, so the remove button keeps one size.
        btnEliminar.setMaximumSize(new java.awt.Dimension(24, 24));
        btnEliminar.setMinimumSize(new java.awt.Dimension(24, 24));
        btnEliminar.setPreferredSize(new java.awt.Dimension(24, 24));
        btnEliminar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEliminarActionPerformed(evt);
            }
        });
        pnlObjeto.add(btnEliminar);
        pnlObjeto.add(filler7);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // 420 is only the preferred width, and Short.MAX_VALUE lets the row fill whatever width
        // the parent gives.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pnlObjeto, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pnlObjeto, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

}
