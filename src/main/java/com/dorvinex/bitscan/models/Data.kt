/*
 * Gson-mapped record that pairs two exchanges, marked b and s, for a btoken/qtoken pair. It holds
 * prices, price limits, fees, differences and display precisions. Short JSON keys map through
 * @SerializedName; the other fields use their property names.
 */
package com.dorvinex.bitscan.models

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection without Kotlin's null checks, so a missing key leaves a String
 * property null and a Double or Int zero.
 */
data class Data(

    val id: Int,
    val btoken: String,
    val qtoken: String,

    @SerializedName("exb")
    val bEx: String,

    @SerializedName("exs")
    val sEx: String,

    @SerializedName("blink")
    val bLink: String,

    @SerializedName("slink")
    val sLink: String,

    @SerializedName("bprice")
    val bPrice: Double,

    @SerializedName("sprice")
    val sPrice: Double,

    @SerializedName("bmprice")
    val bPriceMax: Double,

    @SerializedName("smprice")
    val sPriceMin: Double,

    val amount: Double?,

    @SerializedName("bfee")
    val bFee: Double,

    @SerializedName("sfee")
    val sFee: Double,

    val dif: Double,

    val profit: Double?,

    @SerializedName("wfee")
    val wFee: Double?,

    val dif2: Double?,
    val profit2: Double?,
    val withdraw: Boolean?,
    val deposit: Boolean?,

    @SerializedName("pp")
    val pPrecision: Int,

    @SerializedName("ap")
    val aPrecision: Int?,

    @SerializedName("vp")
    val vPrecision: Int?

)
