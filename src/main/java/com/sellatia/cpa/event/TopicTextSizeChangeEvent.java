/*
 * Holds a size-type string via getter and setter; null until set.
 */
package com.sellatia.cpa.event;

public class TopicTextSizeChangeEvent {
    private String sizeType;

    public String getSizeType() {
        return sizeType;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }
}
