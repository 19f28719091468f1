/*
 * Maps a comment's type field to a view type: TYPE_HELP (2) gives 2, and any other value,
 * including 1 or 0, gives 1.
 */
package com.sellatia.cpa.mvp.bean.study;

import com.sellatia.cpa.base.Type;

public class StudyCommentType extends StudyCommentBean implements Type{
    @Override
    public int getType() {
            if (type == TYPE_HELP) {
                return 2; // 求助
            } else {
                return 1; // 回复
            }
    }

}
