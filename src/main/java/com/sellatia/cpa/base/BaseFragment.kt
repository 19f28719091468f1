/*
 * Gives screens a shared base where subclasses supply layoutId, initView and loadData, and the
 * base drives the lifecycle. onCreate takes the application object as AppModel. onCreateView
 * inflates the layout, and onViewCreated sets up the presenter and views and then registers with
 * EventBus. Each onResume calls loadData. Dialog, toast and keyboard helpers run on the host
 * activity's UI thread and print any exceptions instead of throwing.
 */
package com.sellatia.cpa.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.util.LoginHelper
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.cpa.util.dialog.LoadingDialog
import es.dmoral.toasty.Toasty
import kotlin.properties.Delegates
import org.simple.eventbus.EventBus

abstract class BaseFragment : Fragment() {
    /**
     * Tag that showLog passes to LogUtils for every lifecycle and event log line.
     */
    var TAG = "luo"
    //登录帮助类
    var mLoginHelper: LoginHelper? = null
    //加载等待框
    var mLoadingDialog: LoadingDialog? = null
    //全局数据
    var appModel: AppModel by Delegates.notNull()

    /**
     * 检查是否登录
     */
    fun checkLogin(): Boolean {
        // appModel is set in onCreate, so calling this earlier makes the notNull delegate throw
        // IllegalStateException.
        if (appModel.isLogin()) {
            return true
        } else {
            if (mLoginHelper == null) {
                // The helper is created once and reused by later failed checks.
                mLoginHelper = LoginHelper.newInstance(requireContext())
            }
            // Returns false even though the login check has started, so callers stop the guarded
            // action whatever the helper does next.
            mLoginHelper?.checkLogin()
            return false
        }
    }

    /**
     * 复制文本
     */
    open fun copyText(text: String) {
        try {
            // A detached fragment has no context, so this throws and the catch prints the error
            // without showing a toast.
            val clipboard = context!!
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                            null,
                            text
                    )
            )
            showToast("复制成功！")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消进度框
     */
    fun dismissLoadingDialog() {
        try {
            // If the fragment has no activity, the block never runs and the dialog stays open.
            runOnUiThread {
                try {
                    if (mLoadingDialog != null) mLoadingDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 线程池
     */
    fun execute(runnable: () -> Unit) {
        try {
            // The runnable runs on the shared pool, off the main thread, so it must update views
            // through runOnUiThread.
            ThreadPoolUtils.getInstance().execute(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐藏键盘
     */
    open fun hideKeyboard() {
        try {
            // With no activity, casting null to InputMethodManager throws, and the catch turns the
            // call into a no-op.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun initPresenter() {}

    /**
     * 启动Activity
     */
    @JvmOverloads
    fun intentTo(cls: Class<*>, bundle: Bundle? = Bundle()) {
        // Java callers get a one-argument form that sends an empty Bundle, while passing null
        // skips putExtras.
        val intent = Intent(getContext(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 启动有回传
     */
    @JvmOverloads
    fun intentTo(cls: Class<*>, requestCode: Int, bundle: Bundle? = null) {
        val intent = Intent(getContext(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // The result is delivered to this fragment's onActivityResult with requestCode.
        startActivityForResult(intent, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appModel = MyApplication.getContext() as AppModel
        showLog("onCreate  ---------  " + this.javaClass.name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        showLog("onCreateView  ---------  " + this.javaClass.name)
        val rootView: View
        // The parent is null, so the layout root's params are not resolved against container.
        rootView = inflater.inflate(layoutId(), null)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistration happens in onDestroyView, matching registration in onViewCreated, so a
        // fragment whose view is rebuilt (e.g. back stack return) registers again only after
        // unregistering.
        showLog("onDestroy  ---------  " + this.javaClass.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with register in onViewCreated, so a rebuilt view registers only once.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so returning to the screen reloads its data.
        loadData()
        showLog("onResume  ---------  " + this.javaClass.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is ready before initView uses it, and events arrive only after the views
        // exist.
        initPresenter()
        initView()
        EventBus.getDefault().register(this)
        showLog("onViewCreated  ---------  " + this.javaClass.name)
    }


    /**
     * 发送EventBus消息
     */
    fun postEvent(objects: Any, tag: String) {
        showLog("postEvent $tag")
        EventBus.getDefault().post(objects, tag)
    }

    /**
     * 回到主线程
     */
    fun runOnUiThread(runnable: () -> Unit) {
        // With no attached activity, the runnable is dropped.
        activity?.runOnUiThread(runnable)
    }

    /**
     * 显示键盘
     */
    open fun showKeyboard() {
        try {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(activity?.currentFocus, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示加载框
     */
    fun showLoadingDialog() {
        // Skipped while the fragment is hidden or its view isn't shown.
        if (isHidden || !isVisible) return
        try {
            runOnUiThread {
                try {
                    // This block already runs on the UI thread, so the nested dismiss runs at once
                    // and closes the earlier dialog before the reference is replaced.
                    dismissLoadingDialog()
                    mLoadingDialog = LoadingDialog()
                    // Because it is hosted by childFragmentManager, the dialog follows this
                    // fragment's lifecycle.
                    mLoadingDialog?.show(childFragmentManager, "showLoadingDialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLog(msg: String) {
        LogUtils.iTag(TAG, msg)
    }

    /**
     * 输出toast
     */
    fun showToast(strId: Int) {
        showToast(getString(strId))
    }

    fun showToast(str: String?) {
        // Uses the application object's toast, but still needs an attached activity to post it.
        runOnUiThread { MyApplication.getContext().showToast(str) }
    }

    fun showToast(str: String?, icon: Drawable) {
        // A null string shows nothing, and requireContext throws if the fragment has detached by
        // the time this runs.
        runOnUiThread { str?.let { Toasty.normal(requireContext(), it, icon).show() } }
    }

    /**
     * 获取布局ID
     */
    abstract fun layoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 加载数据
     */
    abstract fun loadData()
}
