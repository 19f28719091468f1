/*
 * Download listing for a course: links plus separate audio and video chapter trees. Each node
 * nests children of its own type and carries media paths, lengths, study duration, and flags for
 * downloaded, selected and expanded.
 */
package com.sellatia.cpa.mvp.bean.course;

import java.util.List;

public class CourseDownloadBean {
    public List<CourseDataBean.Links> links;
    public List<Data> audioChapterTree;
    public List<Data> videoChapterTree;

    public static class Data {

        /**
         * Boxed id and parent fields may be null, while position and lengths default to 0.
         */
        public Long id;
        public int type;
        public String content;
        public long position;
        public String appAudio;
        public String appVideo;
        public Long parentId;
        public String parentContent;
        public Long parentPosition;
        public long appAudioLength;
        public long appVideoLength;
        public long studyDuration;
        public List<Data> children;
        public boolean isDownload;
        public boolean isSelect;
        public boolean expand;

    }
}
