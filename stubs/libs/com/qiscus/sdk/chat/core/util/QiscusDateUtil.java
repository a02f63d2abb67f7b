// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): date comparison helper.
package com.qiscus.sdk.chat.core.util;

import java.util.Calendar;
import java.util.Date;

public final class QiscusDateUtil {
    private QiscusDateUtil() {
    }

    /** True when both dates fall on the same calendar day (local time zone). */
    public static boolean isDateEqualIgnoreTime(Date date1, Date date2) {
        if (date1 == null || date2 == null) return false;
        Calendar a = Calendar.getInstance();
        a.setTime(date1);
        Calendar b = Calendar.getInstance();
        b.setTime(date2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
