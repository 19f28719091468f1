/*
 * Fieldless empty class; its instances differ from others only by type.
 */
package com.sellatia.cpa.event;

public class EventGoChoose {
}
