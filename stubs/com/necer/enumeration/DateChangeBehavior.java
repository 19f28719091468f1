// Stand-in for the unserved library NCalendar (package com.necer.enumeration): only the members this app calls.
package com.necer.enumeration;

/**
 * What changed the date: the first show (INITIALIZE), a click inside the page (CLICK), a page turn
 * (PAGE), a click on a date of another month that turned the page (CLICK_PAGE), a call from code (API).
 */
public enum DateChangeBehavior {
    INITIALIZE, CLICK, PAGE, CLICK_PAGE, API
}
