/*
 * Starts downloads for lists of file models, writes M3U8 playlist text to disk and reports whether
 * a download is still running. All three download overloads funnel into getFileInfoAndDownload,
 * which sends models with fid 0 straight to the download model and looks up the rest through
 * BaiduApiDataManager before handing the returned FileInfo list to downloadFileList. The two save
 * methods write a playlist string to a file named by fs_id under the download path, and
 * isOnProgress picks M3U8Downloader or FileDownloader based on the model's quickDownload flag.
 */
package com.sellatia.baidunetdisk.utils

import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.NetFileListBean
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.liulishuo.filedownloader.FileDownloader

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

import jaygoo.library.m3u8downloader.M3U8Downloader

object FileDownloadHelper {

    /**
     * Wraps the single model in a list; the quickDownload argument is used rather than the model's
     * own quickDownload field.
     */
    fun downloadBaiduFile(file: FileModel, quickDownload: Boolean) {
        downloadBaiduFile(mutableListOf(file),quickDownload)
    }

    /**
     * Batch download with quickDownload fixed to false.
     */
    fun downloadBaiduFile(list: List<FileModel>) {
        downloadBaiduFile(list,false)
    }

    fun downloadBaiduFile(list: List<FileModel>, quickDownload:Boolean) {
        //检查是否有未缓存fileId文件
        getFileInfoAndDownload(list,quickDownload)

    }

    private fun getFileInfoAndDownload(list: List<FileModel>, quickDownload: Boolean) {
        // Only models with a nonzero fid can be looked up; an empty result still triggers the
        // lookup call with an empty id list.
        var needGetInfo = list.filter { fileModel ->  fileModel.fid!=0L }

        // Models with fid 0 skip the lookup and go to the download model one by one with a null
        // second argument.
        list.filter { fileModel ->  fileModel.fid==0L}.forEach { fileModel ->
            BaiduNetDiskManager.getInstance().downLoadModel.downloadFile(fileModel,null)
        }

        // Results arrive asynchronously; entries with FID 0 may already be queued before this
        // lookup returns. Failures are logged, and a failed lookup queues nothing.
        BaiduApiDataManager.getInstance().getFileInfo(BaiduNetDiskManager.getAccessToken(),needGetInfo.map { fileModel -> fileModel.fid })
            .subscribe(object :BaiduApiDataHelper.OnResultListener<NetFileListBean>{
                override fun onSuccess(data: NetFileListBean) {
                    // The flag goes onto the FileInfo objects returned by the lookup, not onto the
                    // original models, and only entries with category 1 or 2 get it; others keep
                    // whatever value they arrived with.
                    data.list.forEach { fileInfo->
                        if(fileInfo.category == 1 || fileInfo.category ==2){
                            fileInfo.quickDownload = quickDownload
                        }

                    }
                    BaiduNetDiskManager.getInstance().downLoadModel.downloadFileList(data.list)
                }
                override fun onFail(code: Int?, message: String?) {
                    // Logs how many nonzero-fid models were in the failed batch.
                    showLog("getFileInfo failed, code=$code, message=$message, files=${needGetInfo.size}")
                }
            })
    }

    private fun showLog(log: String) {
        LogUtils.iTag("FileDownloader", log)
    }

    //得到下载后的m3u8文件存放路径
    fun getDownloadM3u8File(fs_id:Long) : File{
        // The directory is made on demand with mkdirs, so missing parent folders are created as
        // well.
        val filePath = BaiduNetDiskManager.getDownloadPath() + "/M3U8/"
        val file = File(filePath)
        if(!file.exists()){
            file.mkdirs()
        }
        // The name depends only on fs_id, so saving the same fs_id again targets the same file.
        return File(file,"$fs_id.m3u8")
    }

    /**
     * Returns the written file's absolute path, or an empty string if any step of the write
     * throws.
     */
    fun saveDownloadM3u8(str:String, data: FileInfo):String{
        val m3u8File = getDownloadM3u8File(data.fs_id)
        try {
            val platFis = ByteArrayInputStream(str.toByteArray())
            val fos = FileOutputStream(m3u8File);
            val buffer = ByteArray(1024)
            var len =0
            // apply stores the read count in len before the -1 check; a 2500-byte string is
            // written as 1024, 1024 and 452 bytes.
            while (((platFis.read(buffer)).apply { len = this }) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            platFis.close();
            fos.close();
        } catch (e:Exception) {
            e.printStackTrace()
            return ""
        }
        return m3u8File.absolutePath
    }


    fun saveVideoTempM3u8(str:String, data: FileInfo):String{
        val delFile = File(BaiduNetDiskManager.getDownloadPath() + "/video/")
        // The video folder is passed to FileUtils.delFile before the new playlist is written, then
        // recreated below if it no longer exists.
        FileUtils.delFile(delFile)
        val filePath = BaiduNetDiskManager.getDownloadPath() + "/video/"
        val file = File(filePath)
        if(!file.exists()){
            file.mkdirs()
        }
        val m3u8File = File(file,"${data.fs_id}.m3u8")
        try {
            val platFis = ByteArrayInputStream(str.toByteArray())
            val fos = FileOutputStream(m3u8File);
            val buffer = ByteArray(1024)
            var len =0
            while (((platFis.read(buffer)).apply { len = this }) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            platFis.close();
            fos.close();
        } catch (e:Exception) {
            e.printStackTrace()
            return ""
        }
        return m3u8File.absolutePath
    }

    fun isOnProgress(data: FileModel):Boolean{
        // Quick downloads are tracked by M3U8Downloader keyed on url alone and count as running
        // for statuses 2, -1 or 1; others use FileDownloader keyed on url and path, where only the
        // listed codes count. Each comparison queries the status again, so the value can change
        // between checks.
        return if(data.quickDownload){
                (M3U8Downloader.getInstance().getStatus(data.url) == 2 ||
                        M3U8Downloader.getInstance().getStatus(data.url) == -1 ||
                        M3U8Downloader.getInstance().getStatus(data.url) == 1)
        }else{
            (FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 3 ||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 1 ||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 6 ||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 2 ||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 5||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == -4||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 0||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 10||
                    FileDownloader.getImpl().getStatus(data.url, data.path).toInt() == 11)
        }
    }

    fun downloadFile() {}
}
