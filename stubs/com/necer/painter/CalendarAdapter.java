// Stand-in for the unserved library NCalendar (package com.necer.painter): only the members this app calls.
package com.necer.painter;

import android.content.Context;
import android.view.View;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Makes and binds the view of each day cell. The calendar calls exactly one bind method per cell:
 * disabled (outside the date interval), today, a day of the shown month or week, or a day of the
 * previous/next month shown at the month page's edges. totalCheckedDateList holds the checked dates.
 */
public abstract class CalendarAdapter {
    public abstract View getCalendarItemView(Context context);

    public abstract void onBindToadyView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList);

    public abstract void onBindCurrentMonthOrWeekView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList);

    public abstract void onBindLastOrNextMonthView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList);

    public abstract void onBindDisableDateView(View view, LocalDate localDate);
}
