// Stand-in for the times-square fork's (obfuscated) holiday-name helper: the festival falling on a
// day, by the Gregorian date or by the Chinese lunar date (ICU's ChineseCalendar), else "".
package com.squareup.timessquare;

import android.icu.util.ChineseCalendar;
import java.util.Calendar;

public class a_2 {
    private static final String[] SOLAR = {"0101元旦", "0214情人节", "0308妇女节", "0501劳动节", "0601儿童节", "1001国庆节", "1225圣诞节"};
    private static final String[] LUNAR = {"0101春节", "0115元宵节", "0505端午节", "0707七夕", "0815中秋节", "0909重阳节"};

    public static String a(Calendar day) {
        String name = find(SOLAR, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        if (!name.isEmpty()) return name;
        Calendar noon = (Calendar) day.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(noon.getTimeInMillis());
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
            name = find(LUNAR, lunar.get(ChineseCalendar.MONTH) + 1, lunar.get(ChineseCalendar.DAY_OF_MONTH));
        }
        if (name.isEmpty()) {
            lunar.add(ChineseCalendar.DAY_OF_MONTH, 1);
            if (lunar.get(ChineseCalendar.MONTH) == 0 && lunar.get(ChineseCalendar.DAY_OF_MONTH) == 1
                    && lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 0) name = "除夕";
        }
        return name;
    }

    private static String find(String[] table, int month, int day) {
        String md = String.format("%02d%02d", month, day);
        for (String entry : table) if (entry.startsWith(md)) return entry.substring(4);
        return "";
    }
}
