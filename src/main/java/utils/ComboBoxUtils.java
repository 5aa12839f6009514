package utils;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class ComboBoxUtils {
	
	/**
	 * Each element is shown as the result of calling its public no-argument method nombreMetodo by
	 * reflection. The combo is cleared even when lista is null. An element without that method is
	 * skipped after printing the trace, so combo positions stop matching lista. A null combo does
	 * nothing and returns null.
	 */
	public static JComboBox cargarCombo(ArrayList<?> lista, JComboBox combo, String primeraFilaVacia,String nombreMetodo){
		Object[] lis=null;
		if(lista!=null){
			lis=lista.toArray();
		}
		if(combo!=null){
			combo.removeAllItems();
			if(lis!=null){
	            if(primeraFilaVacia!=null){
	                combo.addItem(primeraFilaVacia);
	            }
	            for (int i = 0; i < lis.length; i++) {
	            	try{
	            		combo.addItem(lis[i].getClass().getMethod(nombreMetodo).invoke(lis[i]));
	            	} catch(Exception e) { 
	            		   e.printStackTrace(); 
	            	} 
	                
	            }				
			}
		}
		return combo;
	}
    
    public static JComboBox cargarCombo(ArrayList<?> lista, JComboBox combo, String primeraFilaVacia){
    	return cargarCombo(lista,combo,primeraFilaVacia,"getNombre");
    }
    
    /**
     * Maps the selected index back to lista. With tieneSeleccione, index 0 is the placeholder, so
     * index 3 gives lista.get(2). No selection (-1) or an index out of range gives null.
     */
    public static Object getSelectedObjectFromCombo(ArrayList<?> lista, JComboBox combo,boolean tieneSeleccione){
    Object seleccionado=null;
    	if(lista!=null && combo!=null){
    		try{
    		    int pos=combo.getSelectedIndex();
    		    if(tieneSeleccione){
    		    	pos--;
    		    }
	            if(pos>=0 && pos<lista.size()){
	            	seleccionado=lista.get(pos);
	            }				
			} catch( Exception e) { 
	    		e.printStackTrace(); 
	    	} 
    	}
    	return seleccionado;
    }
    
    public static void cargarComboSexo(JComboBox cmbSexo){
	    cmbSexo.removeAllItems();
	    cmbSexo.addItem("Seleccione");
	    cmbSexo.addItem("Masculino");
	    cmbSexo.addItem("Femenino");
	    cmbSexo.addItem("Otros");
    }

    public static JComboBox cargarComboTipoDocumento(JComboBox combo){
        combo.addItem("Seleccione");
        combo.addItem("DNI");
        combo.addItem("LE");
        combo.addItem("LC");
        combo.addItem("Pasaporte");
        return combo;
    }

    /**
     * Index 1 is Domingo, so the selected index equals Calendar.DAY_OF_WEEK (SUNDAY = 1 … SATURDAY
     * = 7). Unlike cargarComboSexo, existing items are not removed first.
     */
    public static JComboBox cargarComboDiaSemana(JComboBox combo){
        combo.addItem("Seleccione");
        combo.addItem("Domingo");
        combo.addItem("Lunes");
        combo.addItem("Martes");
        combo.addItem("Miercoles");
        combo.addItem("Jueves");
        combo.addItem("Viernes");
        combo.addItem("Sabado");
        return combo;
    }
}
