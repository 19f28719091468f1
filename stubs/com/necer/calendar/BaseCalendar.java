// Stand-in for the unserved library NCalendar (package com.necer.calendar): only the members this app
// calls. The grid of day cells of one page (a month or a week), seven cells a row; NCalendar decides
// which dates it shows and how each cell is bound.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.necer.painter.CalendarAdapter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseCalendar extends LinearLayout {
    interface CellBinder {
        void bind(View cell, LocalDate date);

        void click(LocalDate date);
    }

    private final List<View> cells = new ArrayList<>();
    private List<LocalDate> dates = Collections.emptyList();
    private CalendarAdapter cellAdapter;
    private CellBinder binder;

    public BaseCalendar(Context context) {
        this(context, null);
    }

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The dates of the shown page, in order. */
    public List<LocalDate> getCurrPagerDateList() {
        return new ArrayList<>(dates);
    }

    /** Shows the dates (a multiple of seven), making the cells anew when the adapter or row count changed. */
    void show(List<LocalDate> pageDates, CalendarAdapter adapter, CellBinder cellBinder) {
        binder = cellBinder;
        if (adapter != cellAdapter || pageDates.size() != cells.size()) {
            cellAdapter = adapter;
            removeAllViews();
            cells.clear();
            LinearLayout row = null;
            for (int i = 0; i < pageDates.size(); i++) {
                if (i % 7 == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(HORIZONTAL);
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                View cell = adapter.getCalendarItemView(getContext());
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                cells.add(cell);
            }
        }
        dates = new ArrayList<>(pageDates);
        rebind();
    }

    /** Binds every cell again (after the checked dates or the adapter's data changed). */
    void rebind() {
        for (int i = 0; i < cells.size(); i++) {
            final LocalDate date = dates.get(i);
            View cell = cells.get(i);
            binder.bind(cell, date);
            cell.setOnClickListener(v -> binder.click(date));
        }
    }
}
