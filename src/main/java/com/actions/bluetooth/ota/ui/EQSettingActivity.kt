/*
 * Lets the user set three EQ bands with split sliders, pick a built-in or saved EQ, and save the
 * current bands under a new name. initUI seeds the sliders from the current speaker's cached EQ
 * and wires every listener. From then on the bands map records each band's value, and both sendEq
 * and save-as read it. Saved EQs are kept as one JSON array in SharedPreferences, read once at
 * start and rewritten whole on each save.
 */
package com.actions.bluetooth.ota.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.databinding.ActivityEqsettingBinding
import com.actions.bluetooth.ota.databinding.ActivityEqsettingItem2Binding
import com.actions.bluetooth.ota.databinding.ActivityEqsettingItemBinding
import com.actions.bluetooth.ota.models.PresetEqBean
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.ui.dialog.CustomEQDialog
import com.actions.bluetooth.ota.utils.ToastUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.actions.bluetooth.ota.widge.EQSeekBar
import com.lxj.xpopup.XPopup

/**
 * EQ of the current speaker: three bands centred at 50, presets and the user's saved EQs. Moving a
 * band or picking an EQ sends it to the speaker.
 */
class EQSettingActivity : BaseActivity<ActivityEqsettingBinding>() {

    /**
     * Lazy because getString needs the activity's resources. Each level is on the scale where 50
     * is neutral, and setBand turns it into thumb positions.
     */
    private val presets by lazy {
        listOf(
            PresetEqBean(getString(R.string.eq_flat), 50, 50, 50),
            PresetEqBean(getString(R.string.eq_bass), 80, 50, 40),
            PresetEqBean(getString(R.string.eq_rock), 70, 45, 70),
            PresetEqBean(getString(R.string.eq_pop), 45, 65, 55),
            PresetEqBean(getString(R.string.eq_vocal), 40, 70, 55),
            PresetEqBean(getString(R.string.eq_classical), 60, 50, 65)
        )
    }

    /**
     * The custom adapter is given this same list, so adding an EQ here and notifying the adapter
     * is enough to show it.
     */
    private val customEqs = mutableListOf<PresetEqBean>()

    /** Each band's value: that of the thumb moved last (left below 50, right above). */
    private val bands = mutableMapOf<EQSeekBar, Int>()

    override fun initUI() {
        binding.back.setOnClickListener { finish() }
        val cache = BleHelper.getInstance().currentDeviceCacheData
        for ((bar, value) in listOf(binding.eqBass to cache.eqBass, binding.eqMid to cache.eqMid, binding.eqTreble to cache.eqTreble)) {
            bar.setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                    // Read first: pinning the other thumb at 50 makes that one the thumb moved last.
                    val left = view.isLeftSB
                    bar.onRangeChanged(view, leftValue, rightValue, isFromUser)
                    // Dragging the left thumb to 32.6 stores 33.
                    bands[bar] = Math.round(if (left) leftValue else rightValue)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}

                // Sends once when the thumb is released rather than on every move.
                override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                    sendEq()
                }
            })
            // Placing the cached value here sends nothing; only a finished drag or a picked EQ
            // calls sendEq.
            setBand(bar, value)
        }

        val presetAdapter = object : BaseQuickAdapter<PresetEqBean, BaseViewHolder>(R.layout.activity_eqsetting_item) {
            override fun convert(holder: BaseViewHolder, item: PresetEqBean) {
                ActivityEqsettingItemBinding.bind(holder.itemView).item.text = item.name
            }
        }
        // The adapter gets a mutable copy. Taps index presets directly, which still matches
        // because the copy keeps the same order.
        presetAdapter.setNewInstance(presets.toMutableList())
        presetAdapter.setOnItemClickListener { _, _, position -> applyEq(presets[position]) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = presetAdapter

        customEqs.addAll(loadCustomEqs())
        val customAdapter = object : BaseQuickAdapter<PresetEqBean, BaseViewHolder>(R.layout.activity_eqsetting_item2) {
            override fun convert(holder: BaseViewHolder, item: PresetEqBean) {
                ActivityEqsettingItem2Binding.bind(holder.itemView).item.text = item.name
            }
        }
        customAdapter.setNewInstance(customEqs)
        customAdapter.setOnItemClickListener { _, _, position -> applyEq(customEqs[position]) }
        binding.recyclerViewCustomEq.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerViewCustomEq.adapter = customAdapter

        binding.saveAs.setOnClickListener {
            XPopup.Builder(this).asCustom(CustomEQDialog(this) { name ->
                if (customEqs.any { it.name == name } || presets.any { it.name == name }) {
                    ToastUtil.show(R.string.name_exists)
                    false
                } else {
                    // Stores the sliders' latest values from bands, which need not be what the
                    // speaker last received.
                    customEqs.add(PresetEqBean(name, bandValue(binding.eqBass), bandValue(binding.eqMid), bandValue(binding.eqTreble)))
                    saveCustomEqs()
                    customAdapter.notifyDataSetChanged()
                    true
                }
            }).show()
        }
    }

    /**
     * All three bands are placed before a single send, so the speaker gets one EQ write.
     */
    private fun applyEq(eq: PresetEqBean) {
        setBand(binding.eqBass, eq.bass)
        setBand(binding.eqMid, eq.mid)
        setBand(binding.eqTreble, eq.treble)
        sendEq()
    }

    private fun setBand(bar: EQSeekBar, value: Int) {
        // Below 50 the left thumb moves and the right stays at 50; otherwise the reverse. So 30
        // gives (30, 50), 70 gives (50, 70), and 50 puts both thumbs at 50.
        if (value < 50) bar.setProgress(value.toFloat(), 50f) else bar.setProgress(50f, value.toFloat())
        bands[bar] = value
    }

    /**
     * Falls back to the neutral 50 for a bar that has no recorded value yet.
     */
    private fun bandValue(bar: EQSeekBar) = bands[bar] ?: 50

    private fun sendEq() {
        // Without control nothing is sent or queued; the sliders keep their new values.
        if (!BleHelper.getInstance().canControl()) return
        BleHelper.getInstance().currentConnectedDevice?.setEQ(bandValue(binding.eqBass), bandValue(binding.eqMid), bandValue(binding.eqTreble))
    }

    private fun loadCustomEqs(): List<PresetEqBean> {
        // The "[]" default makes the first run yield an empty list.
        val array = JSON.parseArray(SPUtils.getInstance().getString(KEY_CUSTOM_EQ, "[]"))
        return List(array.size) {
            val entry = array.getJSONObject(it)
            // Per fastjson's getString and getIntValue, a missing name comes back null and a
            // missing level comes back as 0.
            PresetEqBean(entry.getString("name"), entry.getIntValue("bass"), entry.getIntValue("mid"), entry.getIntValue("treble"))
        }
    }

    private fun saveCustomEqs() {
        // Writes the same keys loadCustomEqs reads and replaces the whole stored array each time.
        val list = customEqs.map { JSONObject(mapOf("name" to it.name, "bass" to it.bass, "mid" to it.mid, "treble" to it.treble)) }
        SPUtils.getInstance().put(KEY_CUSTOM_EQ, JSON.toJSONString(list))
    }

    companion object {
        const val KEY_CUSTOM_EQ = "sp_custom_eq"
    }
}
