/*
 * Serializable lecturer profile: id, name, avatar and introduction.
 */
package com.sellatia.cpa.mvp.bean.study;

import java.io.Serializable;

public class LecturerBean implements Serializable {
    public int id;
    public String name;
    public String avatar;
    public String introduction;
}
