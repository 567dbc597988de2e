/*
 * Holds the scan filter settings that Gson serializes, with several fields under short JSON keys.
 * Null booleans leave that condition unset, and the difference range defaults to 0 through 100.
 */
package com.dorvinex.bitscan.models

import com.google.gson.annotations.SerializedName
import com.dorvinex.bitscan.FilterActivity

data class Filter(
    var exb: String? = null,
    var exs: String? = null,
    var qtoken: String = FilterActivity.qtokens[0],
    @SerializedName("min")
    var minDif: Int = 0,
    @SerializedName("max")
    var maxDif: Int = 100,
    @SerializedName("unk")
    var unknown: Boolean? = null,
    @SerializedName("with")
    var withdraw: Boolean? = null,
    @SerializedName("dep")
    var deposit: Boolean? = null,
    var tap: Boolean? = null
)
