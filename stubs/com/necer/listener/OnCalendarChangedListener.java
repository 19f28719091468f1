// Stand-in for the unserved library NCalendar (package com.necer.listener): only the members this app calls.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;
import com.necer.enumeration.DateChangeBehavior;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {
    /**
     * Called when the page or the checked date changes. year/month are the shown month's;
     * localDate is the checked date on the page, or null when none is checked.
     */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior);
}
