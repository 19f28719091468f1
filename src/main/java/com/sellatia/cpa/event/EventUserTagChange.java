package com.sellatia.cpa.event;

/**
 * 刷新user tag
 */

public class EventUserTagChange {
}
