/*
 * Static helpers with no shared state apart from the DATE_FORMAT_NOW pattern: accent-free
 * lowercase text, an input filter, locale-dependent number text, date parsing and formatting,
 * elapsed-time phrases, API-level-aware colour setters, and digit and IPv4 checks. dateLong parses
 * with DATE_FORMAT_NOW and returns 0 on failure, and formatDate(String) treats that 0 as "could
 * not parse".
 */
package com.quadera.quadera.tallyutil;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TallyMethods {

    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd";

    /**
     * Replaces only the listed accented vowels and ñ/Ñ, then lowercases, so "Ñandú" becomes
     * "nandu"; this gives a form suitable for accent-insensitive comparisons.
     */
    public static String reemplazaacentos(String valor) {

        return
                (valor.replace('á', 'a').replace('é', 'e').replace('í', 'i').replace('ó', 'o').
                        replace('ú', 'u').replace('Á', 'A').replace('É', 'E').replace('Í', 'I').
                        replace('Ó', 'O').replace('Ú', 'U').replace('ñ', 'n').replace('Ñ', 'N')).
                        toLowerCase();
    }

    public static void changeVisibilityView(View view, int newApiVisibility) {
        // Skips setVisibility when the view already has the requested state.
        if (view.getVisibility() != newApiVisibility) {
            view.setVisibility(newApiVisibility);
        }
    }

    public static void decorateSeparator(RecyclerView recyclerView, int orientation, Activity activity) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, orientation));
        }
    }

    public static InputFilter filterLetra() {
        return new InputFilter() {
            //  deja pasar solo letras, digitos, espacios, '/', ',' y '.'
            @Override
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                // An empty source is a deletion and is passed back unchanged so the user can still
                // erase text.
                if (src.equals("")) { // para borrar
                    return src;
                }
                String cadena = src.toString();
                for (int i = 0; i < cadena.length(); ++i) {
                    if (!Character.isLetterOrDigit(cadena.charAt(i)) &&
                            !Character.toString(cadena.charAt(i)).equals(" ") &&
                            !Character.toString(cadena.charAt(i)).equals("/") &&
                            !Character.toString(cadena.charAt(i)).equals(",") &&
                            !Character.toString(cadena.charAt(i)).equals(".")) {
                        // Returning "" drops the whole inserted chunk, so pasting "ab#c" inserts
                        // nothing rather than "abc"; returning null below keeps the input as
                        // typed.
                        return "";
                    }
                }
                return null;
            }
        };
    }

    public static String centsToDecimalText(double number) {
        // los separadores de miles y decimales dependen del locale por defecto
        if (number != 0) {
            // The argument is in cents: 12345 becomes 123.45, shown as "123.45" or "123,45"
            // depending on the locale; zero gives an empty string instead of "0".
            return NumberFormat.getInstance().format(number / 100);
        } else {
            return "";
        }
    }

    public static String pesosToDecimalText(Float numero) {
        return NumberFormat.getInstance().format(numero);
    }

    public static String decimalText(float numero) {
        String rta = "";
        // The remainder by 1 is zero only for whole values, so 3.0 prints "3" and 3.5 prints
        // "3.50", with the locale's decimal separator.
        float otrodecimal = numero % 1;
        if (otrodecimal == 0) {
            rta = String.format("%.0f", numero);
        } else {
            rta = String.format("%.2f", numero);
        }
        return rta;
    }

    public static long dateLong(String fechanueva) {
        long dateLong = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        try {
            // The date is read as midnight in the default time zone; a ParseException leaves 0,
            // which callers use to mean the text was not a date.
            dateLong = simpleDateFormat.parse(fechanueva).getTime();
        } catch (ParseException e) {

        }

        return dateLong;
    }

    /**
     * formatDate
     * Devuelve una fecha pasada en formato String como dd/mm/yyyy
     *
     * @param fechanueva String
     * @return String
     */
    public static String formatDate(String fechanueva) {
        long dateLong = dateLong(fechanueva);

        // Text that dateLong could not parse is returned as given.
        if (dateLong == 0) return fechanueva;

        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dateLong);
    }

    public static String formatDate(int mDay, int mMonth, int mYear) {
        SimpleDateFormat formatoFyH = new SimpleDateFormat("dd/MM/yyyy");
        // GregorianCalendar months are zero-based, so mMonth 0 means January; the formatter uses
        // the calendar's zone so the printed day matches the arguments.
        Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
        formatoFyH.setTimeZone(cal.getTimeZone());
        return formatoFyH.format(cal.getTime());
    }



    public static String formatDate(long time, boolean ahorayhora) {
        SimpleDateFormat curFormater;
        if (ahorayhora) {
            // HH is the 24-hour clock.
            curFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        } else {
            curFormater = new SimpleDateFormat("dd/MM/yyyy");
        }
        return curFormater.format(time);
    }

    public static String formatDate2(long systemCurrentTimeMillis, String H) {

        // The millis are treated as an elapsed time and zero or negative values give an empty
        // string.
        if (systemCurrentTimeMillis > 0) {
            String resu = "";
            // With "H", the value is rendered as a calendar instant and its fields are read in
            // order: month, then day, hour and minute. In a UTC default zone, 7,200,000 ms falls
            // on month 1, day 1, hour 2, giving "2 horas"; 0 hours and 0 minutes give "un
            // instante".
            if (H.equals("H")) {
                String curFormaterm = new SimpleDateFormat("M").format(systemCurrentTimeMillis);
                if (curFormaterm.equals("1")) {
                    curFormaterm = new SimpleDateFormat("d").format(systemCurrentTimeMillis);
                    if (curFormaterm.equals("1")) {
                        curFormaterm = new SimpleDateFormat("H").format(systemCurrentTimeMillis);
                        if (curFormaterm.equals("0")) {
                            curFormaterm = new SimpleDateFormat("m").format(systemCurrentTimeMillis);
                            if (curFormaterm.equals("0"))
                                curFormaterm = "un instante";
                            else if (curFormaterm.equals("1"))
                                curFormaterm = curFormaterm.concat(" minuto");
                            else
                                curFormaterm = curFormaterm.concat(" minutos");
                        } else if (curFormaterm.equals("1"))
                            curFormaterm = curFormaterm.concat(" hora");
                        else
                            curFormaterm = curFormaterm.concat(" horas");
                    } else
                        curFormaterm = curFormaterm.concat(" días");
                } else
                    curFormaterm = curFormaterm.concat(" meses");
                resu = curFormaterm;

            } else {
                // Any other H is used as a SimpleDateFormat pattern.
                SimpleDateFormat curFormater = new SimpleDateFormat(H);
                resu = curFormater.format(systemCurrentTimeMillis);
            }
            return resu;
        } else
            return "";

    }

    public static String formatDate(long systemCurrentTimeMillis, String H) {

        if (systemCurrentTimeMillis > 0) {
            String resu = "";
            if (H.equals("H")) {
                // Whole days, hours and minutes are each computed from the full value and the
                // largest non-zero unit wins: 90,000,000 ms gives "1 día", 5,400,000 gives "1 hs."
                // and 120,000 gives "2 minutos". Because minutos must exceed 1, anything under two
                // minutes reads "un instante".
                int dias = (int) (systemCurrentTimeMillis / (1000 * 60 * 60 * 24));
                int horas = (int) (systemCurrentTimeMillis / (1000 * 60 * 60));
                int minutos = (int) (systemCurrentTimeMillis / (1000 * 60));
                if (dias > 0) {
                    resu = dias == 1 ? dias + " día" : dias + " días";
                } else if (horas > 0) {
                    resu = horas + " hs.";
                } else if (minutos > 1) {
                    resu = minutos + " minutos";
                } else {
                    resu = "un instante";
                }

            } else {
                SimpleDateFormat curFormater = new SimpleDateFormat(H);
                resu = curFormater.format(systemCurrentTimeMillis);
            }
            return resu;
        } else
            return "";

    }

    public static void setBackgroundColor(View view, int colorId, Activity activity) {
        // Context.getColor exists only from API 23 (M); older devices fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view.setBackgroundColor(activity.getColor(colorId));
        else
            view.setBackgroundColor(activity.getResources().getColor(colorId));
    }

    public static void  setTextColor(AppCompatTextView textView, int colorId, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setTextColor(activity.getColor(colorId));
        else
            textView.setTextColor(activity.getResources().getColor(colorId));
    }

    public static boolean isNumeric(String cadena) {
        if (cadena != null) {
            if (cadena.length() > 0) {
                for (int i = 0; i < cadena.length(); i++) {
                    // Character.isDigit also accepts non-ASCII digits, while "-1", "1.5" and ""
                    // all fail; null also returns false.
                    if (!Character.isDigit(cadena.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static boolean esUnaIpValida(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            // The dot is escaped because split takes a regular expression.
            String[] partes = ip.split("\\.");
            if (partes.length != 4) {
                return false;
            }

            for (String parte : partes) {
                // An empty part, as in "1..2.3", makes parseInt throw and the catch returns false;
                // leading zeros such as "010" still parse.
                int p = Integer.parseInt(parte);
                if (p < 0 || p > 255) {
                    return false;
                }
            }
            // split descarta el punto final, por eso se comprueba aparte
            return !ip.endsWith(".");
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
