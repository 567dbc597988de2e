/*
 * Provides a single Webservice per component, built with the date-aware Gson from DataModule.
 */
package com.dorvinex.bitscan.dagger

import com.google.gson.Gson
import com.dorvinex.bitscan.Webservice
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NetworkModule {

    @Singleton
    @Provides
    fun provideWebservice(gson: Gson): Webservice {
        return Webservice.create(gson)
    }
}
