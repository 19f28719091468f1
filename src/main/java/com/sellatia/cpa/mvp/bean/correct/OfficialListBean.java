/*
 * Serializable list row that ties a question to a book, chapter, section and page, with a content
 * URL and question images.
 */
package com.sellatia.cpa.mvp.bean.correct;

import java.io.Serializable;

public class OfficialListBean implements Serializable {

    public Integer bookId;
    public Integer chapterId;
    public String chapterName;
    public String contentUrl;
    public Long createTime;
    public Integer id;
    public Integer pageNumber;
    public String question;
    public String sectionName;
    public String updateTime;
    public String questionImgs;

}
