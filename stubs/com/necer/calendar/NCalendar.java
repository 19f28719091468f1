// Stand-in for the unserved library NCalendar (package com.necer.calendar): only the members this app
// calls. A month/week calendar: a vertical LinearLayout whose first child is the day grid
// (BaseCalendar; children from a layout follow below it). It turns pages, checks clicked dates,
// keeps to a date interval and reports changes to OnCalendarChangedListener. Weeks start on Sunday.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.enumeration.CalendarState;
import com.necer.enumeration.CheckModel;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnClickDisableDateListener;
import com.necer.painter.CalendarAdapter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * One vertical grid of day cells follows a pivot date; in this stub pages turn only through
 * toNextPager and toLastPager, and toMonth and toWeek switch at once, unlike NCalendar, which
 * pages its month and week calendars by swiping and folds between them by dragging. Weeks here
 * always start on Sunday, and the layout's attributes go to LinearLayout without being read as
 * calendar options.
 */
public class NCalendar extends LinearLayout {
    private final BaseCalendar baseCalendar;
    /**
     * With no adapter set, this stub binds plain TextView cells, while NCalendar draws its cells
     * with its own painter.
     */
    private CalendarAdapter calendarAdapter = new DefaultAdapter();
    private OnCalendarChangedListener onCalendarChangedListener;
    private OnClickDisableDateListener onClickDisableDateListener;
    private CalendarState calendarState = CalendarState.MONTH;
    private CheckModel checkModel = CheckModel.SINGLE_DEFAULT_CHECKED;
    private LocalDate startDate = new LocalDate(1901, 2, 1);
    private LocalDate endDate = new LocalDate(2099, 12, 31);
    /** A date on the shown page: its month in MONTH state, its week in WEEK state. */
    private LocalDate pivot;
    private final List<LocalDate> checkedDates = new ArrayList<>();
    private boolean initialized;

    public NCalendar(Context context) {
        this(context, null);
    }

    public NCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        baseCalendar = new BaseCalendar(context);
        addView(baseCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pivot = LocalDate.now();
        checkedDates.add(pivot);
        showPage();
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        calendarAdapter = adapter != null ? adapter : new DefaultAdapter();
        showPage();
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        onCalendarChangedListener = listener;
    }

    public void setOnClickDisableDateListener(OnClickDisableDateListener listener) {
        onClickDisableDateListener = listener;
    }

    public CheckModel getCheckMode() {
        return checkModel;
    }

    public void setCheckMode(CheckModel checkModel) {
        this.checkModel = checkModel;
        checkedDates.clear();
        if (checkModel == CheckModel.SINGLE_DEFAULT_CHECKED) {
            checkedDates.add(clamp(pivot));
        }
        showPage();
    }

    public CalendarState getCalendarState() {
        return calendarState;
    }

    /** Limits the usable dates to start..end ("yyyy-MM-dd"); dates outside are shown disabled. */
    public void setDateInterval(String startFormatDate, String endFormatDate) {
        startDate = new LocalDate(startFormatDate);
        endDate = new LocalDate(endFormatDate);
        pivot = clamp(pivot);
        List<LocalDate> inside = new ArrayList<>();
        for (LocalDate d : checkedDates) {
            if (isAvailable(d)) {
                inside.add(d);
            }
        }
        checkedDates.clear();
        checkedDates.addAll(inside);
        if (checkedDates.isEmpty() && checkModel == CheckModel.SINGLE_DEFAULT_CHECKED) {
            checkedDates.add(pivot);
        }
        showPage();
    }

    /** Shows and checks the date ("yyyy-MM-dd"); before the first show this is the initial date. */
    public void setInitializeDate(String formatDate) {
        LocalDate date = clamp(new LocalDate(formatDate));
        pivot = date;
        checkedDates.clear();
        if (checkModel != CheckModel.SINGLE_DEFAULT_UNCHECKED) {
            checkedDates.add(date);
        }
        showPage();
        if (initialized) {
            report(DateChangeBehavior.API);
        }
    }

    /** The dates of the shown page (the whole weeks of the month, or the week). */
    public List<LocalDate> getCurrPagerDateList() {
        return baseCalendar.getCurrPagerDateList();
    }

    public void toNextPager() {
        turnPage(1);
    }

    public void toLastPager() {
        turnPage(-1);
    }

    public void toMonth() {
        if (calendarState == CalendarState.MONTH) {
            return;
        }
        calendarState = CalendarState.MONTH;
        LocalDate checked = checkedOnPage();
        if (checked != null) {
            pivot = checked;
        }
        showPage();
    }

    public void toWeek() {
        if (calendarState == CalendarState.WEEK) {
            return;
        }
        LocalDate checked = checkedOnPage();
        pivot = checked != null ? checked : clamp(pivot.withDayOfMonth(1));
        calendarState = CalendarState.WEEK;
        showPage();
    }

    /** Binds every day cell again, e.g. after the adapter's data changed. */
    public void notifyCalendar() {
        baseCalendar.rebind();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            report(DateChangeBehavior.INITIALIZE);
        }
    }

    private void turnPage(int step) {
        LocalDate newPivot;
        LocalDate pageStart;
        LocalDate pageEnd;
        if (calendarState == CalendarState.MONTH) {
            newPivot = pivot.withDayOfMonth(1).plusMonths(step);
            pageStart = newPivot;
            pageEnd = newPivot.dayOfMonth().withMaximumValue();
        } else {
            newPivot = pivot.plusWeeks(step);
            pageStart = weekStart(newPivot);
            pageEnd = pageStart.plusDays(6);
        }
        if (pageEnd.isBefore(startDate) || pageStart.isAfter(endDate)) {
            return;
        }
        if (checkModel == CheckModel.SINGLE_DEFAULT_CHECKED) {
            LocalDate old = checkedDates.isEmpty() ? pivot : checkedDates.get(0);
            LocalDate moved;
            if (calendarState == CalendarState.MONTH) {
                int day = Math.min(old.getDayOfMonth(), pageEnd.getDayOfMonth());
                moved = newPivot.withDayOfMonth(day);
            } else {
                moved = old.plusWeeks(step);
            }
            moved = clamp(moved);
            checkedDates.clear();
            checkedDates.add(moved);
            newPivot = calendarState == CalendarState.MONTH ? newPivot : moved;
        }
        pivot = newPivot;
        showPage();
        report(DateChangeBehavior.PAGE);
    }

    private void onClickDate(LocalDate date) {
        if (!isAvailable(date)) {
            if (onClickDisableDateListener != null) {
                onClickDisableDateListener.onClickDisableDate(date);
            }
            return;
        }
        if (checkModel == CheckModel.MULTIPLE) {
            if (!checkedDates.remove(date)) {
                checkedDates.add(date);
            }
        } else {
            checkedDates.clear();
            checkedDates.add(date);
        }
        DateChangeBehavior behavior = DateChangeBehavior.CLICK;
        if (calendarState == CalendarState.MONTH && !sameMonth(date, pivot)) {
            behavior = DateChangeBehavior.CLICK_PAGE;
        }
        pivot = date;
        showPage();
        report(behavior);
    }

    private void report(DateChangeBehavior behavior) {
        if (onCalendarChangedListener == null) {
            return;
        }
        LocalDate checked = checkedOnPage();
        LocalDate shown = calendarState == CalendarState.MONTH || checked == null ? pivot : checked;
        // The stub passes its single grid for both states, whereas NCalendar passes whichever of
        // its month or week calendars changed.
        onCalendarChangedListener.onCalendarChange(baseCalendar, shown.getYear(), shown.getMonthOfYear(), checked, behavior);
    }

    /** The last checked date on the shown page (for MONTH, in the shown month), or null. */
    private LocalDate checkedOnPage() {
        List<LocalDate> page = baseCalendar.getCurrPagerDateList();
        LocalDate found = null;
        for (LocalDate d : checkedDates) {
            boolean onPage = calendarState == CalendarState.MONTH ? sameMonth(d, pivot) : page.contains(d);
            if (onPage) {
                found = d;
            }
        }
        return found;
    }

    private void showPage() {
        List<LocalDate> dates = new ArrayList<>();
        if (calendarState == CalendarState.MONTH) {
            LocalDate first = pivot.withDayOfMonth(1);
            LocalDate last = first.dayOfMonth().withMaximumValue();
            for (LocalDate d = weekStart(first); !d.isAfter(last) || dates.size() % 7 != 0; d = d.plusDays(1)) {
                dates.add(d);
            }
        } else {
            LocalDate start = weekStart(pivot);
            for (int i = 0; i < 7; i++) {
                dates.add(start.plusDays(i));
            }
        }
        baseCalendar.show(dates, calendarAdapter, new BaseCalendar.CellBinder() {
            @Override
            public void bind(View cell, LocalDate date) {
                bindCell(cell, date);
            }

            @Override
            public void click(LocalDate date) {
                onClickDate(date);
            }
        });
    }

    private void bindCell(View cell, LocalDate date) {
        List<LocalDate> checked = new ArrayList<>(checkedDates);
        if (!isAvailable(date)) {
            calendarAdapter.onBindDisableDateView(cell, date);
        } else if (date.equals(LocalDate.now())) {
            calendarAdapter.onBindToadyView(cell, date, checked);
        } else if (calendarState == CalendarState.WEEK || sameMonth(date, pivot)) {
            calendarAdapter.onBindCurrentMonthOrWeekView(cell, date, checked);
        } else {
            calendarAdapter.onBindLastOrNextMonthView(cell, date, checked);
        }
    }

    private boolean isAvailable(LocalDate date) {
        return !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    private LocalDate clamp(LocalDate date) {
        if (date.isBefore(startDate)) {
            return startDate;
        }
        return date.isAfter(endDate) ? endDate : date;
    }

    private static boolean sameMonth(LocalDate a, LocalDate b) {
        return a.getYear() == b.getYear() && a.getMonthOfYear() == b.getMonthOfYear();
    }

    /** The Sunday on or before the date (joda: Monday 1 .. Sunday 7). */
    private static LocalDate weekStart(LocalDate date) {
        return date.minusDays(date.getDayOfWeek() % 7);
    }

    /** Used until setCalendarAdapter: a centred day number, bold when checked, grey when not usable. */
    private static final class DefaultAdapter extends CalendarAdapter {
        @Override
        public View getCalendarItemView(Context context) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            return view;
        }

        @Override
        public void onBindToadyView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList) {
            show(view, localDate, totalCheckedDateList.contains(localDate), 0xFFE53935);
        }

        @Override
        public void onBindCurrentMonthOrWeekView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList) {
            show(view, localDate, totalCheckedDateList.contains(localDate), 0xFF333333);
        }

        @Override
        public void onBindLastOrNextMonthView(View view, LocalDate localDate, List<LocalDate> totalCheckedDateList) {
            show(view, localDate, totalCheckedDateList.contains(localDate), 0xFF999999);
        }

        @Override
        public void onBindDisableDateView(View view, LocalDate localDate) {
            show(view, localDate, false, 0xFFCCCCCC);
        }

        private static void show(View view, LocalDate date, boolean checked, int color) {
            TextView text = (TextView) view;
            text.setText(String.valueOf(date.getDayOfMonth()));
            text.setTextColor(color);
            text.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
