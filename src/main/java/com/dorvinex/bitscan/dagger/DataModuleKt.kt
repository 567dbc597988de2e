/*
 * Constants for the app's private SharedPreferences file, its keys and list separator.
 */
@file:JvmName("DataModuleKt")

package com.dorvinex.bitscan.dagger

const val PREFS_FILE = "prefs_file"

const val PREFS_VALUE_DELIMITER = ","

const val PREFS_KEY_DISCLAIMER = "disclaimer"

const val PREFS_KEY_VERSION = "version"
