// Stand-in for the unserved library NCalendar (package com.necer.listener): only the members this app calls.
package com.necer.listener;

import org.joda.time.LocalDate;

/** Called when a date outside the calendar's date interval is clicked. */
public interface OnClickDisableDateListener {
    void onClickDisableDate(LocalDate disableDate);
}
