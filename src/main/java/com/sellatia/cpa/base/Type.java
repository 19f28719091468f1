/*
 * A one-method contract for objects that report an int type code.
 */
package com.sellatia.cpa.base;

public interface Type {

    int getType();
}
