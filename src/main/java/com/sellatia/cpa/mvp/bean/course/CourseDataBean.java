package com.sellatia.cpa.mvp.bean.course;

import android.webkit.MimeTypeMap;

import com.sellatia.baidunetdisk.model.FileModel;
import com.sellatia.baidunetdisk.utils.FileUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.util.DownloadHelper;

import java.util.List;

/**
 * Course data (资料) of one course (getByCourseId): the description page and the downloadable
 * files.
 */
public class CourseDataBean {

    private String courseName;
    private String description; // 资料说明页的地址
    private int isBought; // 0 未购买
    private List<Links> links;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsBought() {
        return isBought;
    }

    public void setIsBought(int isBought) {
        this.isBought = isBought;
    }

    public List<Links> getLinks() {
        return links;
    }

    public void setLinks(List<Links> links) {
        this.links = links;
    }

    /**
     * One downloadable file. It is also a FileModel, so the net-disk download model and dialogs
     * take it: it downloads from link to a local file named after the link under the course
     * download folder (DownloadHelper.getParentPath), the place DownloadHelper records it.
     */
    public static class Links extends FileModel {
        private long id;
        private String name; // 显示名称
        private String link; // 下载地址
        private long linkLength; // 文件大小（字节）
        private int isFree; // 1 免费（未购买也可下载）

        /**
         * Screen state only: picked for download / already recorded as downloaded.
         */
        public boolean isSelect;
        public boolean isDownload;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public long getLinkLength() {
            return linkLength;
        }

        public void setLinkLength(long linkLength) {
            this.linkLength = linkLength;
        }

        public int getIsFree() {
            return isFree;
        }

        public void setIsFree(int isFree) {
            this.isFree = isFree;
        }

        /**
         * Not a net-disk file, so it has no net-disk id.
         */
        @Override
        public long getFid() {
            return 0;
        }

        /**
         * The display name, with the link's extension added when the name lacks it
         * ("第一章讲义" + ".../a1b2.pdf" gives "第一章讲义.pdf").
         */
        @Override
        public String getFileName() {
            String base = name != null && !name.isEmpty() ? name : lastSegment(link);
            String extension = FileUtils.getFileExtensionFromUrl(link);
            if (extension.isEmpty() || base.toLowerCase().endsWith("." + extension.toLowerCase())) {
                return base;
            }
            return base + "." + extension;
        }

        @Override
        public String getShowName() {
            return name != null ? name : getFileName();
        }

        /**
         * A listed file is no download task; the download state is kept by the download records.
         */
        @Override
        public String getStatusStr() {
            return "";
        }

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public long getSpeed() {
            return 0;
        }

        @Override
        public long getDownLoadedSize() {
            return 0;
        }

        @Override
        public long getFileSize() {
            return linkLength;
        }

        /**
         * Local file: the course download folder, named by the md5 of the link plus its extension.
         */
        @Override
        public String getPath() {
            String parent = DownloadHelper.Companion.getParentPath(MyApplication.Companion.getContext());
            return FileUtils.getDownloadPath(parent, link != null ? link : "", getFileName());
        }

        @Override
        public String getUrl() {
            return link != null ? link : "";
        }

        @Override
        public long getCreateTime() {
            return 0;
        }

        /**
         * Net-disk file type by the link's MIME type: 1 video, 2 audio, 3 picture, 4 document.
         */
        @Override
        public int getCategory() {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileUtils.getFileExtensionFromUrl(link).toLowerCase());
            if (mime == null) {
                return 4;
            } else if (mime.startsWith("video/")) {
                return 1;
            } else if (mime.startsWith("audio/")) {
                return 2;
            } else if (mime.startsWith("image/")) {
                return 3;
            }
            return 4;
        }

        /**
         * Last path segment of the link without its query ("" for no link).
         */
        private static String lastSegment(String url) {
            if (url == null) {
                return "";
            }
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
