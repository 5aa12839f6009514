package utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class DateUtils {

	/**
	 * Accepts "/Date(ms±hhmm)/", its escaped form, or any string containing digits. Any parse
	 * failure returns null. The time zone does not change the instant, since Date holds only
	 * milliseconds.
	 */
	public static Date obtenerDateFromMiliseconds(String miliseconds) {
        Date de = null;
        try {
            long ms = Long.parseLong(cleanMilisecondsMSTimeStamp(miliseconds));

            GregorianCalendar cGMT = new GregorianCalendar();
            cGMT.setTimeZone(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
            cGMT.setTimeInMillis(ms);
            de = cGMT.getTime();
        } catch (Exception ex) {
        }
        return de;
    }


    /**
     * Example: "/Date(1500000000000-0300)/" gives "1500000000000", and "/Date(-86400000+0000)/"
     * gives "-86400000". The leading minus is removed first so it is not taken for the offset
     * separator.
     */
    public static String cleanMilisecondsMSTimeStamp(String miliseconds) {
        String ret = null;
        if (miliseconds != null && (miliseconds.startsWith("\\/Date(")||miliseconds.startsWith("/Date("))) {
            ret = miliseconds.replace("\\/Date(", "");
            ret = ret.replace("/Date(", "");
            ret = ret.replace(")\\/", "");
            ret = ret.replace(")/", "");
            String resul = "";
            boolean menor = false;
            if (ret.startsWith("-")) {
                ret = ret.replaceFirst("-", "");
                menor = true;
            }
            String divisor = null;
            if (ret.contains("-")) {
                divisor = "-";
            } else if (ret.contains("+")) {
                divisor = "+";
            }
            // se descarta el desplazamiento horario, si lo hay
            resul = divisor != null ? ret.split(Pattern.quote(divisor))[0] : ret;
            if (menor) {
                resul = "-" + resul;
            }
            ret = resul;
        } else {
        	ret= extraerMiliseconds(miliseconds);
		}
        return ret;
    }
    
    /**
     * Keeps every digit and '-' in order and drops everything else, then keeps only a leading '-'.
     * For example, "a-12-3b" gives "-123". Input with no digits gives "", which the later
     * parseLong rejects.
     */
    private static String extraerMiliseconds(String cadena) {
    	String numeros = "";
    	if(cadena!=null){
    		while (cadena.contains("0")||cadena.contains("1")||cadena.contains("2")||cadena.contains("3")||cadena.contains("4")||cadena.contains("5")||cadena.contains("6")||cadena.contains("7")||cadena.contains("8")||cadena.contains("9")||cadena.contains("-")) {
    			for(int i=0; i<cadena.length();i++) {
    				if(cadena.charAt(i) == '0' ||cadena.charAt(i) == '1'||cadena.charAt(i) == '2'||cadena.charAt(i) == '3'||cadena.charAt(i) == '4'||cadena.charAt(i) == '5'||cadena.charAt(i) == '6'||cadena.charAt(i) == '7'||cadena.charAt(i) == '8'||cadena.charAt(i) == '9'|| cadena.charAt(i) == '-') {
    					numeros = numeros + cadena.charAt(i);
    					cadena = cadena.replaceFirst(cadena.charAt(i) + "", "");
    					break;
    				}
    			}
    		}
    		try{
    			numeros = numeros.charAt(0)+numeros.substring(1).replace("-", "");
    		} catch (Exception e) {
    			return numeros;
    		}
    	}
    	return numeros;
	}
    /**
     * Defaults to dd/MM/yyyy when formato is null. Parsing is lenient, so day 32 of month 1 rolls
     * into the next month. Unparseable text gives null.
     */
    public static Date formatStringToDate(String param, String formato) {
        Date d = null;
        if (param != null) {
            try {
                String tempFormato = "dd/MM/yyyy";
                if(formato != null){
                    tempFormato = formato;
                }
                SimpleDateFormat tempDate = new SimpleDateFormat(tempFormato);
                d = tempDate.parse(param);
            } catch (ParseException ex) {
            }
        }
        return d;
    }
    /**
     * The time is always in UTC, so the offset is always +0000, and seconds are dropped.
     */
    public static String convertDateToStringNet(Date param) {
        String d = null;
        if (param != null) {
            try {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
                df.setTimeZone(tz);
                d = df.format(param);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return d;
    }

    
    public static String formatearFecha(Date fecha) {
        return formatearFecha(fecha, "dd/MM/yyyy");
    }
    /**
     * formatearFecha returns "" for a null date; this turns it into null for SQL callers.
     */
    public static String formatearFechaToSQLFormat(Date fecha) {
        String fechaF =formatearFecha(fecha, "yyyyMMdd");
        if(fechaF!=null && fechaF.isEmpty()){
            fechaF=null;
        }
        return fechaF;
    }
    /**
     * Returns "", not null, for a null date or a failed format.
     */
    public static String formatearFecha(Date fecha, String format) {
        String fEx = "";

        try {
            if(fecha != null){
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            fEx = sdf.format(fecha);
            }
        } catch (Exception ex) {
        }
        return fEx;
    }

    /**
     * The round trip through dd/MM/yyyy text in the default time zone leaves midnight of that day.
     */
    public static Date removeTimeFromDate(Date date){
        Date tempDate = date;
        if(tempDate != null){
            tempDate = DateUtils.formatStringToDate(DateUtils.formatearFecha(date, "dd/MM/yyyy"), "dd/MM/yyyy");
        }
        return tempDate;
    }
    

    
  //Metodo que en caso de que el date sea null setea dicho dato con una fecha minima
    public static Date setFechaMinimaIfNull(Date date){
    	if(date == null){
	        GregorianCalendar c=new GregorianCalendar();
	        // Months are 0-based, so 0 is January. Only the date is set; the time of day stays as
	        // the current time.
	        c.set(1900, 0, 01);
	        date=c.getTime();
    	}
        return date;
    }

    /**
     * The day is added in the Buenos Aires zone. A null date throws inside the try, so the result
     * is null.
     */
    public static Date addDaysToDate(Date date,int days){
        Date addDate=null;
        try {           
            GregorianCalendar c=new GregorianCalendar();
            c.setTimeZone(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
            
            c.setTime(date);
            c.add(GregorianCalendar.DATE, days);
            addDate = c.getTime();
        } catch (Exception ex) {
        }
        return addDate;
    }
    
    /**
     * Adding months clamps the day, so day 31 plus one month gives the last day of the next month.
     * A null date returns null.
     */
    public static Date addMonthsToDate(Date date,int months){
        Date addDate=null;
        try {           
            GregorianCalendar c=new GregorianCalendar();
            c.setTimeZone(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
            
            c.setTime(date);
            c.add(GregorianCalendar.MONTH, months);
            addDate = c.getTime();
        } catch (Exception ex) {
        }
        return addDate;
    }
    
    /**
     * The result is initial minus end, so it is positive when initial is later. It truncates
     * toward zero, so 36 hours gives 1. Either date null gives 0.
     */
    public static int getDiffBetweenDatesInDays(Date initial, Date end){
    	int diffDays=0;
    	if(initial != null && end != null){
    		long diff = initial.getTime() - end.getTime();
    		diffDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    	}
    	return diffDays;
    	
    }
}
