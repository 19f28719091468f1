/*
 * Tag group for profile selection: a named, typed group whose Tags list a bottom list-select
 * dialog can show as items.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.util.dialog.ListSelectBottomDialog;

import java.util.List;

public class UserTagsBean {

    /**
     * tags : [{"id":1,"type":1,"content":"职称考试"},{"id":2,"type":1,"content":"自学"},{"id":3,"type":1,"content":"普通教招"},{"id":4,"type":1,"content":"高校招聘"},{"id":5,"type":1,"content":"教资资格考试"}]
     * typeName : 目前学习状态
     * id : 1
     */

    public String typeName;
    public int id;
    public int type; //目前学习状态是1 其他是2
    public String ownTypeName;

    /**
     * A nullable Integer, so having no selection is distinct from selecting id 0.
     */
    public Integer selectId;


    public List<Tags> tags;

    /**
     * Inner non-static class, so each tag needs an enclosing group; getContentString hands content
     * to the dialog as its display text.
     */
    public class Tags extends ListSelectBottomDialog.Item{
        /**
         * id : 1
         * type : 1
         * content : 职称考试
         */

        public int id;
        public int type; //目前学习状态是1 其他是2
        public String content;

        @Override
        public String getContentString() {
            return content;
        }
    }
}
