/*
 * Shows a local file whose path arrives in the launching intent. A PDF renders in place in the
 * PDFView, and any other type is handed to FileUtils.sendFile before the screen closes. newIntent
 * puts the path and optional title into extras, initView reads them back, picks the viewer by
 * extension and wires the send button, and loadPdf does the rendering. Most methods log their name
 * through LogSaveManager and bracket their body with MonitorTime.start and end.
 */
package com.sellatia.cpa.base

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.sellatia.cpa.R
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import java.io.File

class FileReaderActivity : BaseActivity() {
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/FileReaderActivity",
                        "method:layoutId"
                    )
                    MonitorTime.start()
        return R.layout.activity_file_reader
    }

    override fun loadData() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/FileReaderActivity",
                        "method:loadData"
                    )
                    MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/base/FileReaderActivity", "method:loadData")
    }

    override fun initView() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/FileReaderActivity",
                        "method:initView"
                    )
                    MonitorTime.start()
        // Default title; a non-empty title extra replaces it just below.
        setTitleText("查看文件")
        val path = intent.getStringExtra("path")
        val title = intent.getStringExtra("title")
        if (!StringUtils.isEmpty(title)) {
            setTitleText(title!!)
        }
        // The send button shares the same path the viewer opened, whatever its type.
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            FileUtils.sendFile(this, path)
        }
        try {
            // Upper-casing makes the match ignore case, so pdf and Pdf both become PDF. Any
            // exception here, such as from a null path, is only printed and leaves the screen open
            // with nothing loaded.
            val type = FileUtils.getFileExtensionFromUrl(path).toUpperCase()
            when (type) {
                "PDF" -> loadPdf(path!!)
                else -> {
                    // Unsupported types do not stay on screen: the user gets a toast, the file
                    // goes to the share flow, and the activity finishes.
                    showToast("暂不支持打开此文件")
                    FileUtils.sendFile(this, path)
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MonitorTime.end("com/sellatia/cpa/base/FileReaderActivity", "method:initView")
    }

    private fun loadPdf(path: String) {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/FileReaderActivity",
                        "method:loadPdf"
                    )
                    MonitorTime.start()
        showLog("loadPdf $path")
        showLog("loadPdf pdfView ${findViewById<PDFView>(R.id.pdfView)}")
        // Renders from the first page, with annotations, a draggable scroll handle and a gap of 10
        // between pages.
        findViewById<PDFView>(R.id.pdfView).fromFile(File(path))
            .defaultPage(0)
            .enableAnnotationRendering(true)
            .scrollHandle(DefaultScrollHandle(this@FileReaderActivity))
            .spacing(10)
            .load()
        MonitorTime.end("com/sellatia/cpa/base/FileReaderActivity", "method:loadPdf")
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context; a null title
         * keeps the default title.
         */
        fun newIntent(context: Context, path: String, title: String?) {
            Intent(context, FileReaderActivity::class.java).apply {
                putExtra("path", path)
                putExtra("title", title)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }
}
