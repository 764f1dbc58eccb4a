/*
 * Base class for activities built on ViewBinding. onCreate runs a pre-content hook and registers
 * the activity with pushStack. It then inflates the binding type named as the subclass's generic
 * argument, sets it as content, applies the immersive status bar and finally calls initUI.
 * onDestroy hands the activity to popStack. Back presses and the shared click listener both go
 * through overridable hooks.
 */
package com.actions.bluetooth.ota.ui.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding

import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.utils.OnFastClickListener
import com.actions.bluetooth.ota.utils.popStack
import com.actions.bluetooth.ota.utils.pushStack
import com.gyf.immersionbar.ImmersionBar

import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : ViewBinding> : BaseAutoSizeAct() {

    private var _binding: VB? = null

    /**
     * Throws if read before onCreate has assigned _binding, so subclasses can use it only from
     * initUI onward.
     */
    val binding get() = _binding!!

    /**
     * 处理物理返回键
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            this@BaseActivity.handleOnBackPressed()
        }
    }
    /**
     * The callback is disabled during the re-dispatch so the dispatcher falls through to the next
     * handler or the default behaviour instead of calling back here again. It is re-enabled for
     * the next press. An override that does not call super consumes the press.
     */
    open fun handleOnBackPressed() {
        onBackPressedCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        onBackPressedCallback.isEnabled = true
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so overrides act before the activity's state is restored.
        beforeSetContentView()

        super.onCreate(savedInstanceState)

        pushStack(this)

        // 注册物理返回键
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // 初始化 ViewBinding
        _binding = createViewBinding(layoutInflater)
        setContentView(binding.root)
        // After setContentView, so the layout's status bar holder view can be found.
        initImmersionBar()

        initUI()

    }

    open fun beforeSetContentView() {}

    protected open fun onFastClick(v: View?) {}

    abstract fun initUI()

    protected open fun createViewBinding(
        inflater: LayoutInflater
    ): VB {
        // Reads the generic argument of the direct superclass, so this works only when the
        // concrete class extends BaseActivity<SomeBinding> directly. Any other hierarchy must
        // override this method.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        val method = type.getMethod("inflate", LayoutInflater::class.java)
        // inflate is the binding class's static factory, hence the null receiver.
        return method.invoke(null, inflater) as VB
    }

    override fun onDestroy() {
        super.onDestroy()
        popStack(this)
    }

    /**
     * 初始化顶部沉浸状态栏
     */
    protected fun initImmersionBar() {
        // Layouts that contain status_bar_holder_view get that view used as the title bar; all
        // others get the default immersive setup.
        val statusBarView = findViewById<View>(R.id.status_bar_holder_view)
        if (statusBarView != null) {
            ImmersionBar.with(this)
                .titleBar(statusBarView)
                .init()
        } else {
            ImmersionBar.with(this).init()
        }
    }

    protected fun addFastClickListener(view: View) {
        view.setOnClickListener(mFastOnClickListener)
    }

    @JvmName("addFastClickListenerOf")
    protected fun View.addFastClickListener() = addFastClickListener(this)

    protected fun addFastClickListener(viewId: Int) {
        findViewById<View?>(viewId)?.setOnClickListener(mFastOnClickListener)
    }

    /**
     * 重复点击识别
     */
    protected var mFastOnClickListener = object : OnFastClickListener() {
        override fun fastClick(v: View) {
            onFastClick(v)
        }
    }

}
