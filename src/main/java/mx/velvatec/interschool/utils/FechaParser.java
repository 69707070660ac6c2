/*
 * Converts date strings between patterns and turns a "dd/MM/yyyy HH:mm" timestamp into a Spanish
 * phrase of elapsed time such as "Hace 5 minutos". The static formatter with that pattern is
 * shared by stringToLong, changeToCalendar and fechaPassed. changeToCalendar stores the weekday,
 * day and month in static fields, which getDiaSemana, getDia and getMes then return. Those getters
 * therefore reflect only the latest changeToCalendar call, and they return null before the first
 * call.
 */
package mx.velvatec.interschool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;

public class FechaParser {

    private static Date date;
    private static String diaSemana, mes, dia;
    /**
     * Shared pattern for parsing every "dd/MM/yyyy HH:mm" input in this class.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public static String changeFecha(String fecha) {

        // The input must use the "dd/MM/yyyy HH:mm" pattern; other input gives 0, and so null.
        long milisegundos = stringToLong(fecha);

        Calendar cal = Calendar.getInstance();

        TimeZone tz = cal.getTimeZone();
        // The milliseconds are formatted in the device time zone and parsed back with the same
        // pattern, so the instant kept is the same one at minute precision.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date(milisegundos));

        Date date = new Date();

        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {

            return null;
        } else {

            long time = date.getTime();

            Date curDate = currentDate();
            long now = curDate.getTime();

            // A future time returns null; so does the epoch, which is what an unparsable input
            // becomes.
            if (time > now || time <= 0) {
                return null;
            } else {

                int timeDIm = getTimeDistanceInMinutes(time);
                String timestamp;

                if (timeDIm == 0) {
                    timestamp = "Hace menos de un minuto";
                } else if (timeDIm == 1) {
                    timestamp = "Hace 1 minuto";
                } else if (timeDIm >= 2 && timeDIm <= 44) {
                    timestamp = "Hace " + timeDIm + " minutos";
                } else if (timeDIm >= 45 && timeDIm <= 89) {
                    timestamp = "Hace una hora";
                } else if (timeDIm >= 90 && timeDIm <= 1439) {
                    // The integer division truncates, so 150 minutes gives 150 / 60 = 2 and "Hace
                    // 2 horas".
                    timestamp = "Hace " + (Math.round(timeDIm / 60)) + " horas";
                } else if (timeDIm >= 1440 && timeDIm <= 2519) {
                    timestamp = "Hace 1 día";
                } else if (timeDIm >= 2520 && timeDIm <= 10079) {
                    timestamp = "Hace " + (Math.round(timeDIm / 1440)) + " días";
                } else if (timeDIm >= 10080 && timeDIm <= 43199) {
                    // 20000 minutes gives 20000 / 10080 = 1, "Hace 1 semana"; this range spans one
                    // to four weeks.
                    timestamp = "Hace " + (Math.round(timeDIm / 10080) == 1 ? "1 semana" : (Math.round(timeDIm / 10080) + " semanas"));
                } else if (timeDIm >= 43200 && timeDIm <= 86399) {
                    timestamp = "Hace un mes";
                } else if (timeDIm >= 86400 && timeDIm <= 525599) {
                    // 100000 minutes gives 100000 / 43200 = 2, "Hace 2 meses".
                    timestamp = "Hace " + (Math.round(timeDIm / 43200)) + " meses";
                } else if (timeDIm >= 525600 && timeDIm <= 655199) {
                    timestamp = "Hace un año";
                } else if (timeDIm >= 655200 && timeDIm <= 914399) {
                    timestamp = "Hace más de un año";
                } else if (timeDIm >= 914400 && timeDIm <= 1051199) {
                    timestamp = "Hace 2 años";
                } else {
                    // 1100000 minutes gives 1100000 / 525600 = 2, "Hace 2 años".
                    timestamp = "Hace " + (Math.round(timeDIm / 525600)) + " años";
                }

                return timestamp;
            }

        }
    }

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    private static int getTimeDistanceInMinutes(long time) {
        long timeDistance = currentDate().getTime() - time;
        // Absolute difference in whole minutes, truncated, so 119999 ms gives 1.
        return Math.round((Math.abs(timeDistance) / 1000) / 60);
    }

    public static void changeToCalendar(String fecha){

        try {

            date = sdf.parse(fecha);
            // The Spanish long form splits into weekday, day, month and year tokens; the weekday
            // and month keep their first three letters, capitalized, so "miércoles" becomes "Mié".
            String[] fechaEs = new SimpleDateFormat("EEEE d MMMM yyyy", new Locale("es", "MX")).format(date).split(" ");

            diaSemana = WordUtils.capitalize(fechaEs[0].substring(0, 3));
            mes = WordUtils.capitalize(fechaEs[2].substring(0, 3));
            dia = fechaEs[1];
        } catch (Exception ex) {
            ex.printStackTrace();
            // No values of an earlier date are left to be read as this one's
            diaSemana = mes = dia = null;
        }
    }

    private static long stringToLong(String date) {
        Date d = null;

        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns epoch milliseconds of the parsed input, or 0 when it does not parse.
        return d == null ? 0 : d.getTime();
    }

    /**
     * Rewrites a "yyyy-MM-dd" date in the shared pattern with the time 00:00, or returns null when
     * it does not parse.
     */
    public static String changeFechaFormat(String fecha){
        SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String finalFecha = null;

        try {
            finalFecha = sdf.format(original.parse(fecha));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalFecha;
    }

    public static boolean fechaPassed(String fecha1){

        boolean b = true;

        try {
            // Formatting and reparsing the current time drops its seconds, so both dates are
            // compared at minute precision.
            Date today = sdf.parse(sdf.format(currentDate()));
            Date limitDate = sdf.parse(fecha1);

            // Only a limit strictly after the current minute counts as not passed; an unparsable
            // limit leaves the result true.
            if(today.before(limitDate))
                b = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return b;
    }

    public static String getDia() {
        return dia;
    }

    public static String getDiaSemana() {
        return diaSemana;
    }

    public static String getMes() {
        return mes;
    }

}
