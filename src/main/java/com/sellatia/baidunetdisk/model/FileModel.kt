package com.sellatia.baidunetdisk.model

abstract class FileModel{
    /**
     * Zero means no id is known.
     */
    abstract val fid:Long //文件唯一标志
    abstract val fileName:String  //文件名
    abstract val showName:String //显示名称
    abstract val statusStr:String //状态
    abstract val status:Int //下载状态
    abstract val speed:Long//下载速度
    abstract val downLoadedSize:Long //已经下载大小
    abstract val fileSize:Long //文件总大小
    abstract val path:String //百度网盘文件原始地址
    abstract val url:String //可下载地址
    abstract val createTime:Long //文件上传时间
    abstract val category:Int //文件类型
    /**
     * Chooses the M3U8Downloader path instead of FileDownloader when checking progress.
     */
    var quickDownload:Boolean = false

}
