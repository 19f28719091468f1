/*
 * Shows one image, given as a path or URL in the fragment arguments, either as an animated GIF or
 * in a zoomable subsampling view. newInstance puts the string under the "img" key, and initView
 * reads it back and hands it to setImg. setImg picks the view with FileUtils.isGif and starts a
 * Glide load into it. Both load branches share progress_bar, which each listener hides once the
 * load succeeds or fails. Each lifecycle method also records its name with LogSaveManager and
 * MonitorTime.
 */
package com.sellatia.cpa.ui.common

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.util.FileUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.fragment_pic.*
import java.io.File

class PicFragment : BaseFragment() {
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/PicFragment","method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_pic
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/PicFragment","method:initView")
        MonitorTime.start()
        // Arguments are null, or lack "img", when the fragment was not built through newInstance;
        // then no load starts and both image views keep the visibility set in the layout.
        arguments?.run {
            getString("img")?.let {
                setImg(it)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/common/PicFragment","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/PicFragment","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/common/PicFragment","method:loadData")
    }


    private fun setImg(img: String) {
        LogSaveManager.getInstance().record(Log.INFO,"/PicFragment","method:setImg")
        MonitorTime.start()
        // The two views are exclusive: exactly one is made visible before its load starts, so a
        // GIF path never reaches the scale view and a still image never reaches gif_view.
        if (FileUtils.isGif(img)) {
            gif_view.visibility = View.VISIBLE
            ssiv_content.visibility = View.GONE
            // Glide decodes the GIF to a Drawable, scales it with fitCenter to fit gif_view, and
            // puts it into that view itself.
            Glide.with(requireContext())
                .load(img)
                .apply(RequestOptions.fitCenterTransform())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // If the progress bar can no longer be found when Glide calls back, the
                        // safe call skips it. Returning false lets Glide go on and pass the error
                        // to the target as usual.
                        progress_bar?.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false keeps Glide's default of setting the drawable on
                        // gif_view, so this listener only handles the progress bar.
                        progress_bar?.visibility = View.GONE
                        return false
                    }
                })
                .into(gif_view)
        } else {
            gif_view.visibility = View.GONE
            ssiv_content.visibility = View.VISIBLE
            // Still images are fetched as a File instead of being decoded by Glide, because the
            // scale view below reads the image from a file path itself.
            Glide.with(requireContext()).asFile().load(img).listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    progress_bar?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: File,
                    model: Any,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progress_bar?.visibility = View.GONE
                    return false
                }

            }).into(object : SimpleTarget<File>() {
                // Runs after the listener above has returned false. The file's absolute path
                // becomes an ImageSource for the subsampling view, which is reached through a safe
                // call in case the view is gone by then.
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val source = ImageSource.uri(resource.absolutePath)
                    ssiv_content?.setImage(source)
                }
            })
        }
        MonitorTime.end("com/sellatia/cpa/ui/common/PicFragment","method:setImg")
    }

    companion object {
        /**
         * Stores the image string in the arguments bundle under "img", the key initView looks for.
         */
        fun newInstance(img: String): PicFragment {
            val b = Bundle()
            b.putString("img", img)
            val fragment = PicFragment()
            fragment.arguments = b
            return fragment
        }
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/PicFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/common/PicFragment","method:onDestroyView")
    }
}
