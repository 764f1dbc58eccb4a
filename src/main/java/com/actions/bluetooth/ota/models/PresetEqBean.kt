package com.actions.bluetooth.ota.models

/**
 * Immutable named equalizer preset with bass, mid and treble levels.
 */
data class PresetEqBean(val name: String,val bass:Int,val mid:Int,val treble:Int)
