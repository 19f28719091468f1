package com.sellatia.baidunetdisk.model

/**
 * Decides how an opened file is handled.
 */
interface OpenFileListener {

    /*返回true，表示需要调用onOpenVideoList播放视频，false表示需要使用onOpenFile*/
    fun isCanPlayVideo(path: String): Boolean


    /**
     * 播放视频
     * @param list 播放视频的列表
     * @param index 第几个视频
     */
    fun onOpenVideoList(list: List<FileModel>, index: Int)

    /**
     * 打开文件
     * @param file 文件bean
     */
    fun onOpenFile(file: FileModel)

}
