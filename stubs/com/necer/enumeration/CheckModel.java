// Stand-in for the unserved library NCalendar (package com.necer.enumeration): only the members this app calls.
package com.necer.enumeration;

/**
 * How dates get checked: one date, checked by default on every page (SINGLE_DEFAULT_CHECKED); one
 * date, checked only by a click (SINGLE_DEFAULT_UNCHECKED); any number, toggled by clicks (MULTIPLE).
 */
public enum CheckModel {
    SINGLE_DEFAULT_CHECKED, SINGLE_DEFAULT_UNCHECKED, MULTIPLE
}
