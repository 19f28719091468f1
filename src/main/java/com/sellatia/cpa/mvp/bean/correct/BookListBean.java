/*
 * Serializable record of a book with its id, name, and exam and subject type codes.
 */
package com.sellatia.cpa.mvp.bean.correct;

import java.io.Serializable;

public class BookListBean implements Serializable {

    public Integer id;
    public String name;
    public Integer examType;
    public Integer subjectType;
}
