/*
 * Bottom sheet with four shortcuts (wrong-question book, favourites, notes and practice records)
 * plus a close icon. Each shortcut logs its click through SellaTiaCollect, then opens its activity
 * through the inherited intentTo only if checkLogin returns true, and closes the sheet in both
 * cases. The layout is inflated in onCreateView. Listeners are attached in onViewCreated, once the
 * view exists, because requireView throws before that.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.sellatia.cpa.R
import com.sellatia.cpa.checkLogin
import com.sellatia.cpa.collect.CollectClickEvent
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.ui.collect.CollectActivity
import com.sellatia.cpa.ui.note.NoteActivity
import com.sellatia.cpa.ui.record.RecordActivity
import com.sellatia.cpa.ui.wrongbook.WrongBookActivity

class TopicHomeBottomDialog : BaseBottomDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_topic_home_bottom, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //错题本
        requireView().findViewById<LinearLayout>(R.id.ll_wrong_book).setOnClickListener {
            //埋点
            SellaTiaCollect.clickEvent(context,CollectClickEvent.WRONG_BOOK)
            // The click is logged before the login check, so the event is recorded even when the
            // user is not logged in and no activity opens.
            if (checkLogin(requireContext())) {
                intentTo(WrongBookActivity::class.java)
            }
            // dismiss sits outside the if, so the sheet closes whether or not the activity was
            // started. The other three entries follow the same order.
            dismiss()
        }
        //收藏
        requireView().findViewById<LinearLayout>(R.id.ll_collect).setOnClickListener {
            //埋点
            SellaTiaCollect.clickEvent(context,CollectClickEvent.COLLECT)
            if (checkLogin(requireContext())) {
                intentTo(CollectActivity::class.java)
            }
            dismiss()
        }
        //笔记
        requireView().findViewById<LinearLayout>(R.id.ll_note).setOnClickListener {
            //埋点
            SellaTiaCollect.clickEvent(context,CollectClickEvent.NOTE)
            if (checkLogin(requireContext())) {
                intentTo(NoteActivity::class.java)
            }
            dismiss()
        }
        //做题记录
        requireView().findViewById<LinearLayout>(R.id.ll_recode).setOnClickListener {
            //埋点
            SellaTiaCollect.clickEvent(context,CollectClickEvent.RECORD)
            if (checkLogin(requireContext())) {
                intentTo(RecordActivity::class.java)
            }
            dismiss()
        }
        //关闭
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
