// Stand-in for the unserved library NCalendar (package com.necer.enumeration): only the members this app calls.
package com.necer.enumeration;

/** Whether the calendar shows a whole month or one week. */
public enum CalendarState {
    MONTH, WEEK
}
