package com.sellatia.cpa.util

import android.content.Context
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.sellatia.cpa.db.download.CourseDB
import com.sellatia.cpa.db.download.DownloadDataBase
import com.sellatia.cpa.db.download.SectionDB
import com.sellatia.cpa.mvp.bean.course.CourseDataBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseDownloadBean
import java.io.File

/**
 * Records course downloads in DownloadDB (one CourseDB row per course, one SectionDB row per file:
 * type 1 audio, 2 video, 3 course data) and deletes them again. The files themselves are fetched
 * by FileDownloader from the download screens (DownloadViewHolder starts a row's task); section
 * files live under getParentPath as FileUtils.getDownloadPath names them, which is where the
 * players look for a local copy (FileUtils.getLocalPathOrUrl). The instance methods touch the
 * database, so they run off the main thread.
 */
class DownloadHelper(val context: Context) {

    private val database = DownloadDataBase.getInstance(context.applicationContext)

    /** Records the chosen audio (type 1) or video (type 2) sections of the course. */
    fun downloadSectionList(course: CourseDetailBean, list: List<CourseDownloadBean.Data>) {
        val courseDB = getOrCreateCourse(course)
        val parent = getParentPath(context)
        val sections = list.mapNotNull { item ->
            val url = if (item.type == 1) item.appAudio else item.appVideo
            if (url.isNullOrEmpty()) return@mapNotNull null
            val section = database.sectionDao.getSectionByCourseIdAndSectionId(courseDB.id, item.id ?: 0L, item.type)
                ?: SectionDB().apply { createTime = System.currentTimeMillis() }
            section.courseDBId = courseDB.id
            section.sectionId = item.id ?: 0L
            section.sectionName = item.content
            section.sectionPosition = item.position
            section.chapterId = item.parentId ?: 0L
            section.chapterName = item.parentContent
            section.chapterPosition = item.parentPosition ?: 0L
            section.type = item.type
            section.url = url
            section.fileName = FileUtils.getFileNameByUrl(url)
            section.path = FileUtils.getDownloadPath(parent, url, section.fileName)
            section.fileSize = if (item.type == 1) item.appAudioLength else item.appVideoLength
            section.studyDuration = item.studyDuration
            section
        }
        database.sectionDao.insertOrReplace(sections)
        touch(courseDB)
    }

    /** Records the chosen course data files (type 3) of the course, at the links' own url and path. */
    fun downloadLinkList(course: CourseDetailBean, list: List<CourseDataBean.Links>) {
        val courseDB = getOrCreateCourse(course)
        val sections = list.map { link ->
            val section = database.sectionDao.getSectionByCourseIdAndSectionId(courseDB.id, link.id, 3)
                ?: SectionDB().apply { createTime = System.currentTimeMillis() }
            section.courseDBId = courseDB.id
            section.sectionId = link.id
            section.sectionName = link.name
            section.type = 3
            section.url = link.url
            section.path = link.path
            section.fileName = link.fileName
            section.fileSize = link.fileSize
            section
        }
        database.sectionDao.insertOrReplace(sections)
        touch(courseDB)
    }

    /** Deletes the sections' files and rows; a course left without sections is deleted too. */
    fun delSection(context: Context, sections: List<SectionDB>) {
        sections.forEach { deleteFile(it) }
        database.sectionDao.deleteAll(sections)
        sections.map { it.courseDBId }.distinct().forEach { courseDBId ->
            if (database.sectionDao.getSectionByCourseId(courseDBId).isNullOrEmpty()) {
                database.courseDao.delete(CourseDB().apply { id = courseDBId })
            }
        }
    }

    /** Deletes every file and row of the course, then the course. */
    fun delCourse(context: Context, course: CourseDB) {
        val sections = database.sectionDao.getSectionByCourseId(course.id) ?: emptyList()
        sections.forEach { deleteFile(it) }
        database.sectionDao.deleteAll(sections)
        database.courseDao.delete(course)
    }

    private fun getOrCreateCourse(course: CourseDetailBean): CourseDB {
        val courseId = course.id ?: 0L
        val dao = database.courseDao
        dao.getCourse(courseId, course.examType, course.subjectType)?.let { return it }
        val now = System.currentTimeMillis()
        dao.insert(CourseDB().apply {
            this.courseId = courseId
            examType = course.examType
            subjectType = course.subjectType
            courseName = course.name
            createTime = now
            lastUpDateTime = now
        })
        return dao.getCourse(courseId, course.examType, course.subjectType)
    }

    private fun touch(courseDB: CourseDB) {
        courseDB.lastUpDateTime = System.currentTimeMillis()
        database.courseDao.update(courseDB)
    }

    /** Stops a running task and removes its file (and FileDownloader's record of it). */
    private fun deleteFile(section: SectionDB) {
        val url = section.url
        val path = section.path
        if (url != null && path != null) {
            val id = FileDownloadUtils.generateId(url, path)
            FileDownloader.getImpl().pause(id)
            FileDownloader.getImpl().clear(id, path)
        }
        if (path != null) {
            File(path).delete()
        }
    }

    companion object {
        /** Folder the course audio, video and data files are saved in. */
        fun getParentPath(context: Context): String {
            val base = context.getExternalFilesDir(null) ?: context.filesDir
            return File(base, "course").absolutePath
        }

        /**
         * Whether url has been fully downloaded to path: FileDownloader says completed, or, when it
         * keeps no record of the task (files from an earlier install of the downloader's data),
         * the file is there.
         */
        fun isDownloaded(url: String?, path: String?): Boolean {
            if (url.isNullOrEmpty() || path.isNullOrEmpty()) {
                return false
            }
            return when (FileDownloader.getImpl().getStatus(url, path)) {
                FileDownloadStatus.completed -> true
                FileDownloadStatus.INVALID_STATUS -> File(path).exists()
                else -> false
            }
        }
    }
}
