/*
 * Base activity that fixes the setup order for its subclasses. onCreate sets the font scale,
 * registers with the event bus, inflates layoutId(), styles the system bars, then calls
 * initPresenter and initView. Every onResume reapplies the font scale and calls loadData. When
 * getShowFloating() is true and the course play manager reports showing, the floating player view
 * is attached in onStart and detached in onStop. Shared helpers cover navigation, toasts, the
 * loading dialog, the keyboard, the clipboard and background work on a thread pool.
 */
package com.sellatia.cpa.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.ui.MainActivity
import com.sellatia.cpa.ui.analysis.AnalysisActivity
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.ui.quicknote.topic.QuickNoteTopicActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.LoginHelper
import com.sellatia.cpa.util.MyActivityManager
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.cpa.util.dialog.LoadingDialog
import com.sellatia.widget.flowplay.FloatingView
import es.dmoral.toasty.Toasty
import kotlin.properties.Delegates
import org.simple.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun loadData()

    /**
     * Set from the application context at the start of onCreate; Delegates.notNull throws if it is
     * read before then.
     */
    var appModel: AppModel by Delegates.notNull<AppModel>()
    var mLoginHelper: LoginHelper? = null

    var TAG = "luo"

    var mLoadingDialog: LoadingDialog? = null

    open fun initPresenter() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        appModel = MyApplication.context as AppModel
        // Runs before super.onCreate and setContentView so the inflated layout already uses the
        // chosen font scale, and after appModel is set because initResource reads its topic text
        // scale.
        initResource()
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(layoutId())
        initImmersionBar()
        initPresenter()
        // Exceptions from initView are printed and swallowed, so the back button is still wired
        // and the activity is still added to the activity manager.
        try {
            initView()
        }catch (e:Exception){
            e.printStackTrace()
        }

        LogUtils.dTag("luo", "onCreate  ---------  $localClassName")

        // Layouts without view_back simply get no back handler.
        val ivBack = findViewById<View>(R.id.view_back)
        ivBack?.setOnClickListener {
            onBackPressed()

        }

        MyActivityManager.getInstance().addActivity(this)
    }

    override fun onStart() {
        super.onStart()
        LogUtils.dTag("luo", "onStart  ---------  $localClassName")
        if (getShowFloating()) {
            val manager = CoursePlayManager.getInstance()
            if(manager.isShowing()){
                LogUtils.dTag("luo", "getShowFloating ture  ---------  $localClassName")
                FloatingView.get().attach(this)
                FloatingView.get().add()
                // Returning here only skips the "false" log below.
                return
            }
        }
        LogUtils.dTag("luo", "getShowFloating false  ---------  $localClassName")
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not only at creation, so the scale for this activity's type
        // is set again each time it comes to the front.
        initResource()
        loadData()

        LogUtils.dTag("luo", "onResume  ---------  $localClassName")

        // Hides the keyboard from the pool after a 500 ms pause; hideKeyboard catches its own
        // exceptions.
        execute {
            Thread.sleep(500)
            hideKeyboard()
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.dTag("luo", "onStop  ---------  $localClassName")

        if (getShowFloating()) {
            val manager = CoursePlayManager.getInstance()
            if(manager.isShowing()) {
                // Mirrors the attach in onStart under the same two conditions.
                FloatingView.get().detach(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        hideKeyboard()
        LogUtils.dTag("luo", "onDestroy  ---------  $localClassName")

        MyActivityManager.getInstance().removeActivity(this)
    }

    /**
     * Subclasses return false to keep the floating player off their screen.
     */
    open fun getShowFloating(): Boolean {
        return true
    }


    private fun initResource() {
        // Only these three activity types get the user's topic scale, so a scale of 1.2 makes sp
        // text 20 percent larger. All other activities are reset to 1.0.
        if (this is TopicActivity || this is AnalysisActivity || this is QuickNoteTopicActivity) {
            val resources = this@BaseActivity.resources
            val configuration = resources.configuration
            configuration.fontScale = appModel.getTopicTextScale()
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } else {
            restoreTextSize()
        }
    }

    fun restoreTextSize() {
        val resources = this@BaseActivity.resources
        val configuration = resources.configuration
        configuration.fontScale = 1.0f
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Returns true at once when logged in. Otherwise it creates one LoginHelper per activity on
     * first use, reuses it afterwards, starts its check and returns false.
     */
    fun checkLogin(): Boolean {
        if (appModel.isLogin())
            return true
        if (mLoginHelper == null) {
            mLoginHelper = LoginHelper.newInstance(this)
        }
        mLoginHelper?.checkLogin()
        return false
    }

    @JvmOverloads
    fun intentToMain(type: String? = null) {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is open, CLEAR_TOP with SINGLE_TOP pops the activities above it and
        // reuses that instance. Otherwise CLEAR_TASK with NEW_TASK starts it as the root of a
        // fresh task.
        if (MainActivity.isOpen) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        if (!StringUtils.isEmpty(type)) {
            intent.putExtra("type", type)
        }
        startActivity(intent)

    }

    /**
     * The default is an empty Bundle, so the short overload still calls putExtras; passing null
     * explicitly skips the extras.
     */
    @JvmOverloads
    fun intentTo(cls: Class<*>, bundle: Bundle? = Bundle()) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * No extras are sent; the result comes back through onActivityResult under requestCode.
     */
    fun intentTo(cls: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(this, cls), requestCode)
    }

    fun intentTo(cls: Class<*>, requestCode: Int, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    open fun copyText(text:String){
        try {
            val cm: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText(null, text))
            // The success toast appears only if setPrimaryClip did not throw.
            showToast("复制成功！")
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * 设置标题文字
     */
    fun setTitleText(title: String) {
        // The id comes from another module's R class; if the layout has no such view, nothing
        // happens.
        val tvTitle = findViewById<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
        tvTitle?.text = title
    }
    /**
     * 设置标题文字
     */
    fun setTitleText(@StringRes title: Int) {
        val tvTitle = findViewById<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
        tvTitle?.setText(title)
    }

    fun showToast(str: String?, icon: Drawable?) {
        runOnUiThread {
            // A null message is dropped without a toast.
            if (str != null) {
                Toasty.normal(this, str, icon).show()
            }
        }
    }

    fun showToast(strId: Int) {
        showToast(getString(strId))
    }

    open fun showToast(str: String?) {
        // Delegates to the application context's showToast, posted to the UI thread.
        runOnUiThread { MyApplication.context.showToast(str) }
    }

    fun showLog(msg: String) {
        // The log tag joins TAG with the activity's class name.
        LogUtils.iTag("$TAG $localClassName", "$msg")
    }

    fun showLoadingDialog() {
        // Checked on the calling thread before the work is posted.
        if (!isDestroyed && !isFinishing) {
            runOnUiThread {
                try {
                    // Already on the UI thread here, so dismissLoadingDialog's runOnUiThread runs
                    // at once. Any shown dialog is closed before the same LoadingDialog object is
                    // shown again.
                    dismissLoadingDialog()
                    if (mLoadingDialog == null) {
                        mLoadingDialog = LoadingDialog()
                    }
                    mLoadingDialog?.show(supportFragmentManager, "showLoadingDialog")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }


    fun dismissLoadingDialog() {
        runOnUiThread {
            try {
                mLoadingDialog?.dismiss()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    open fun initImmersionBar() {
        // reset() clears earlier ImmersionBar settings before applying the white bars, dark status
        // icons and fitsSystemWindows; subclasses may override this for other styling.
        ImmersionBar.with(this).reset().navigationBarColor(R.color.white)
            .statusBarColor(R.color.bg_white).statusBarDarkFont(true).fitsSystemWindows(true)
            .fullScreen(false).autoDarkModeEnable(true).init()
    }

    fun postEvent(objects: Any, tag: String) {
        showLog("postEvent $tag")
        // Delivered to subscribers for this tag, which can include any BaseActivity registered in
        // onCreate.
        EventBus.getDefault().post(objects, tag)
    }

    /**
     * 隐藏键盘
     */
    open fun hideKeyboard() {
        try {
            // The window token comes from the focused view, so nothing happens when no view has
            // focus.
            if (window.currentFocus != null) {
                val inputManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    window.currentFocus?.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 显示键盘
     */
    open fun showKeyboard() {
        try {
            val inputManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(currentFocus, 0)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 在线程池中执行任务
     */
    fun execute(runnable: () -> Unit) {
        try {
            // Only exceptions thrown while submitting are caught here, not those thrown later by
            // runnable on the pool thread.
            ThreadPoolUtils.getInstance().execute {
                runnable()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
