/*
 * Builds the Dagger component once at process start. It exposes that component, the application
 * context and the ads, billing and subscription managers through static lateinit fields, so other
 * code can reach them without injection.
 */
package com.dorvinex.bitscan

import android.app.Application
import android.content.Context
import com.dorvinex.bitscan.ads.AdsManager
import com.dorvinex.bitscan.billing.BillingManager
import com.dorvinex.bitscan.dagger.AppComponent
import com.dorvinex.bitscan.dagger.DaggerAppComponent
import com.dorvinex.bitscan.subscriptions.SubsManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        appComponent = DaggerAppComponent.factory().create(applicationContext)
        adsManager = appComponent.adsManager()
        billingManager = appComponent.billingManager()
        subsManager = appComponent.subsManager()
    }

    companion object {
        /**
         * Reading any of these before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        lateinit var appComponent: AppComponent
        lateinit var adsManager: AdsManager
        lateinit var billingManager: BillingManager
        lateinit var subsManager: SubsManager
    }
}
