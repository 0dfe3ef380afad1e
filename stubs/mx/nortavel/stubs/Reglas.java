/*
 * Part of the replacement for the app's web services (see ReplacementServer), for running and
 * testing on this machine: the rules of Mexico City's vehicle programs that the replacement
 * computes for a date: the verification calendar by the plate's last digit (sticker colour and
 * its two-month windows) and Hoy No Circula (weekday by last digit, holograms 0 and 00 exempt,
 * Saturdays for holograms 1 and 2), plus the dates written in Spanish.
 */
package mx.nortavel.stubs;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class Reglas {

    static final ZoneId ZONA = ZoneId.of("America/Mexico_City");

    static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /** Monday first, as DayOfWeek.getValue() - 1. */
    static final String[] DIAS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

    /**
     * The five sticker groups in calendar order: the pair of last digits, the sticker colour, its
     * hex value (for Color.parseColor), the first month (1..12) of its first verification window
     * (the second window starts six months later) and the weekday it rests.
     */
    private static final Object[][] ENGOMADOS = {
            {"5 y 6", "Amarillo", "#FFD600", 1, DayOfWeek.MONDAY},
            {"7 y 8", "Rosa", "#EC407A", 2, DayOfWeek.TUESDAY},
            {"3 y 4", "Rojo", "#E53935", 3, DayOfWeek.WEDNESDAY},
            {"1 y 2", "Verde", "#43A047", 4, DayOfWeek.THURSDAY},
            {"9 y 0", "Azul", "#1E88E5", 5, DayOfWeek.FRIDAY},
    };

    private Reglas() {
    }

    /** The last digit of the plate (CDMX "123ABC" ends in 3, "ABC1234" in 4), or -1 if it has none. */
    static int ultimoDigito(String placa) {
        for (int i = placa.length() - 1; i >= 0; i--) {
            char c = placa.charAt(i);
            if (c >= '0' && c <= '9') {
                return c - '0';
            }
        }
        return -1;
    }

    private static Object[] engomado(int digito) {
        switch (digito) {
            case 5: case 6: return ENGOMADOS[0];
            case 7: case 8: return ENGOMADOS[1];
            case 3: case 4: return ENGOMADOS[2];
            case 1: case 2: return ENGOMADOS[3];
            default: return ENGOMADOS[4];
        }
    }

    /** "1 y 2" ... "9 y 0": the pair of endings the digit belongs to. */
    static String terminacion(int digito) {
        return (String) engomado(digito)[0];
    }

    static String nombreColor(int digito) {
        return (String) engomado(digito)[1];
    }

    static String colorEngomado(int digito) {
        return (String) engomado(digito)[2];
    }

    private static int mesInicio(Object[] e) {
        return (Integer) e[3];
    }

    /** "Enero - Febrero": the two months of the window that starts in mesInicio (1..12). */
    private static String ventana(int mesInicio) {
        return MESES[mesInicio - 1] + " - " + MESES[mesInicio % 12];
    }

    /** Both verification windows of the plate's digit, e.g. "Enero - Febrero y Julio - Agosto". */
    static String mesesVerificacion(int digito) {
        int inicio = mesInicio(engomado(digito));
        return ventana(inicio) + " y " + ventana(inicio + 6);
    }

    /**
     * The sticker groups that verify in the month (1..12), each as {terminación, "Mes - Mes"}:
     * first the group whose window ends this month, then the one whose window starts in it.
     */
    static List<String[]> verificanEnMes(int mes) {
        List<String[]> terminan = new ArrayList<>();
        List<String[]> empiezan = new ArrayList<>();
        for (Object[] e : ENGOMADOS) {
            for (int inicio : new int[]{mesInicio(e), mesInicio(e) + 6}) {
                if (mes == inicio) {
                    empiezan.add(new String[]{(String) e[0], ventana(inicio)});
                } else if (mes == inicio % 12 + 1) {
                    terminan.add(new String[]{(String) e[0], ventana(inicio)});
                }
            }
        }
        terminan.addAll(empiezan);
        return terminan;
    }

    /** Which Saturday of its month the date is (1..5). */
    static int numeroSabado(LocalDate fecha) {
        return (fecha.getDayOfMonth() - 1) / 7 + 1;
    }

    /**
     * Hoy No Circula for one car on a date: holograms 0 and 00 always circulate; Sundays everybody
     * does; Monday to Friday the endings of the day rest (holograms 1 and 2); on Saturdays
     * hologram 2 rests, and hologram 1 rests on the 1st and 3rd Saturdays with an odd ending and
     * on the 2nd and 4th with an even one (a 5th Saturday it circulates). A car without a valid
     * hologram counts as hologram 2.
     */
    static boolean circula(String placa, String holograma, LocalDate fecha) {
        String h = holograma == null ? "" : holograma.trim();
        if (h.equals("0") || h.equals("00")) {
            return true;
        }
        DayOfWeek dia = fecha.getDayOfWeek();
        if (dia == DayOfWeek.SUNDAY) {
            return true;
        }
        int digito = ultimoDigito(placa);
        if (digito < 0) {
            return true;
        }
        if (dia != DayOfWeek.SATURDAY) {
            return engomado(digito)[4] != dia;
        }
        if (!h.equals("1")) {
            return false;
        }
        int sabado = numeroSabado(fecha);
        if (digito % 2 == 1) {
            return sabado != 1 && sabado != 3;
        }
        return sabado != 2 && sabado != 4;
    }

    /** "Lunes, 15 de diciembre de 2025". */
    static String fechaLarga(LocalDate fecha) {
        return DIAS[fecha.getDayOfWeek().getValue() - 1] + ", " + fecha.getDayOfMonth() + " de "
                + MESES[fecha.getMonthValue() - 1].toLowerCase() + " de " + fecha.getYear();
    }

    /** The app's day numbers (AutosFragment.generarName): 1 = DO, 2 = LU ... 7 = SA. */
    static int numeroDia(LocalDate fecha) {
        return fecha.getDayOfWeek().getValue() % 7 + 1;
    }

    private static String impares(boolean impar) {
        return impar ? "impares (1, 3, 5, 7 y 9)" : "pares (0, 2, 4, 6 y 8)";
    }

    private static final String[] ORDINALES = {"primer", "segundo", "tercer", "cuarto", "quinto"};

    /**
     * Who may not circulate on the date, as {terminación, comentario} entries with the terminación
     * values the home list shows ("1 y 2" ... "9 y 0", "H1", "H2", "Foraneo"; "" for none).
     */
    static List<String[]> noCirculan(LocalDate fecha) {
        List<String[]> lista = new ArrayList<>();
        DayOfWeek dia = fecha.getDayOfWeek();
        if (dia == DayOfWeek.SUNDAY) {
            lista.add(new String[]{"", "Hoy domingo circulan todos los autos."});
            return lista;
        }
        if (dia == DayOfWeek.SATURDAY) {
            int sabado = numeroSabado(fecha);
            lista.add(new String[]{"H2", "Holograma 2: no circulan los sábados, de 5:00 a 22:00 hrs."});
            if (sabado == 5) {
                lista.add(new String[]{"H1", "Holograma 1: hoy es el quinto sábado del mes, circulan todas las terminaciones."});
            } else {
                lista.add(new String[]{"H1", "Holograma 1: hoy es el " + ORDINALES[sabado - 1]
                        + " sábado del mes, no circulan las terminaciones " + impares(sabado % 2 == 1)
                        + ", de 5:00 a 22:00 hrs."});
            }
            lista.add(new String[]{"Foraneo", "Placas foráneas: no circulan los sábados, sin importar holograma ni terminación, de 5:00 a 22:00 hrs."});
            return lista;
        }
        for (Object[] e : ENGOMADOS) {
            if (e[4] == dia) {
                lista.add(new String[]{(String) e[0], "Engomado " + ((String) e[1]).toLowerCase()
                        + ", terminación " + e[0] + ": no circulan los autos con holograma 1 y 2, de 5:00 a 22:00 hrs."});
                lista.add(new String[]{"Foraneo", "Placas foráneas sin holograma: no circulan de 5:00 a 11:00 hrs., ni todo el día con terminación "
                        + e[0] + "."});
            }
        }
        return lista;
    }
}
