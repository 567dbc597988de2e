/*
 * Supplies one SharedPreferences and one Gson per component; NetworkModule also receives that
 * Gson.
 */
package com.dorvinex.bitscan.dagger

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DataModule {

    @Singleton
    @Provides
    fun provideSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    }

    @Singleton
    @Provides
    fun provideGson(): Gson {
        // Parsed dates must include milliseconds and an ISO 8601 zone such as Z or +02.
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSSX").create()
    }
}
