package AuxiliaresListaEntidad;

import entidad.HorarioPrestador;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import utils.DateUtils;

/**
 * One row of a provider's weekly schedule: a weekday with its morning and afternoon hours.
 */
public class ItemHorariosPrestador {

    /**
     * A range that starts before this hour is a morning range; any later one is an afternoon range.
     */
    private static final int HORA_INICIO_TARDE = 13;

    private String dia;
    private String mañana;
    private String tarde;

    public ItemHorariosPrestador(String dia, String mañana, String tarde) {
        this.dia = dia;
        this.mañana = mañana;
        this.tarde = tarde;
    }

    /**
     * Groups the slots by weekday name, one row per day in the order the days first appear. Each
     * slot reads "08:00 a 12:00" in local time and goes to the morning or the afternoon by its
     * start hour; several slots of the same half are joined with " / ". A half with no slot stays
     * "". Null slots and slots without a start time are skipped.
     */
    public static ArrayList<ItemHorariosPrestador> obtenerListaItemHorariosPrestador(ArrayList<HorarioPrestador> horarios) {
        LinkedHashMap<String, ItemHorariosPrestador> dias = new LinkedHashMap<>();

        if (horarios != null) {
            for (int i = 0; i < horarios.size(); i++) {
                HorarioPrestador horario = horarios.get(i);
                if (horario == null || horario.getDateHoraDesde() == null) {
                    continue;
                }
                String dia = horario.obtenerDiaSemana();
                ItemHorariosPrestador item = dias.get(dia);
                if (item == null) {
                    item = new ItemHorariosPrestador(dia, "", "");
                    dias.put(dia, item);
                }

                String rango = DateUtils.formatearFecha(horario.getDateHoraDesde(), "HH:mm") + " a " + DateUtils.formatearFecha(horario.getDateHoraHasta(), "HH:mm");
                if (Integer.parseInt(DateUtils.formatearFecha(horario.getDateHoraDesde(), "HH")) < HORA_INICIO_TARDE) {
                    item.mañana = item.mañana.isEmpty() ? rango : item.mañana + " / " + rango;
                } else {
                    item.tarde = item.tarde.isEmpty() ? rango : item.tarde + " / " + rango;
                }
            }
        }

        return new ArrayList<>(dias.values());
    }

    public String getDia() {
        return dia;
    }

    public String getMañana() {
        return mañana;
    }

    public String getTarde() {
        return tarde;
    }

}
