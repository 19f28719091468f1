/*
 * Empty Serializable base type with no fields or behavior of its own.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
