/*
 * Checks the date helpers: the relative "Hace ..." text for each range of elapsed time, the
 * past-date check, the date-format conversion and the Spanish weekday and month abbreviations.
 * haceMinutos builds inputs from the current clock, so the expected ranges hold whenever the test
 * runs.
 */
package mx.velvatec.interschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.velvatec.interschool.utils.FechaParser;

public class FechaParserTest {

    private static String haceMinutos(long minutos) {
        // Uses the same "dd/MM/yyyy HH:mm" pattern the parser reads; negative minutes give a time
        // in the future.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - minutos * 60000));
    }

    @Test
    public void changeFechaDaElTiempoTranscurridoPorTramos() {
        assertEquals("Hace menos de un minuto", FechaParser.changeFecha(haceMinutos(0)));
        assertEquals("Hace 1 minuto", FechaParser.changeFecha(haceMinutos(1)));
        assertEquals("Hace 10 minutos", FechaParser.changeFecha(haceMinutos(10)));
        assertEquals("Hace una hora", FechaParser.changeFecha(haceMinutos(60)));
        // 150 minutes is 2.5 hours and shows as 2 horas, so counts are rounded down; in the same
        // way, 1500 minutes (25 hours) gives 1 día.
        assertEquals("Hace 2 horas", FechaParser.changeFecha(haceMinutos(150)));
        assertEquals("Hace 1 día", FechaParser.changeFecha(haceMinutos(1500)));
        assertEquals("Hace 3 días", FechaParser.changeFecha(haceMinutos(3 * 1440)));
        // 15 days gives 2 semanas, since 15 / 7 rounds down to 2.
        assertEquals("Hace 2 semanas", FechaParser.changeFecha(haceMinutos(15 * 1440)));
        assertEquals("Hace un mes", FechaParser.changeFecha(haceMinutos(45 * 1440)));
        assertEquals("Hace 4 meses", FechaParser.changeFecha(haceMinutos(120 * 1440)));
        assertEquals("Hace un año", FechaParser.changeFecha(haceMinutos(400 * 1440)));
        // The extra day keeps the input past three full 365-day years, so it lands on 3 años
        // rather than on the boundary.
        assertEquals("Hace 3 años", FechaParser.changeFecha(haceMinutos(3 * 525600 + 1440)));
        // A time in the future and text that does not parse both give null.
        assertNull(FechaParser.changeFecha(haceMinutos(-60)));
        assertNull(FechaParser.changeFecha("mañana"));
    }

    @Test
    public void fechaPassedYChangeFechaFormat() {
        assertTrue(FechaParser.fechaPassed(haceMinutos(5)));
        assertFalse(FechaParser.fechaPassed(haceMinutos(-5)));
        // A date that cannot be parsed counts as passed.
        assertTrue(FechaParser.fechaPassed("mañana"));
        assertEquals("10/11/2025 00:00", FechaParser.changeFechaFormat("2025-11-10"));
        // Only year-month-day input is converted; day/month/year input gives null.
        assertNull(FechaParser.changeFechaFormat("10/11/2025"));
    }

    @Test
    public void changeToCalendarDaDiaSemanaDiaYMesEnEspanol() {
        // changeToCalendar stores the parsed date, and the three getters read it back, so it must
        // be called first.
        FechaParser.changeToCalendar("20/03/2026 10:00");
        assertEquals("Vie", FechaParser.getDiaSemana());
        assertEquals("20", FechaParser.getDia());
        assertEquals("Mar", FechaParser.getMes());
    }
}
