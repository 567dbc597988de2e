/*
 * Declares the Dagger singleton graph, built from a caller-supplied Android Context with the
 * network and data modules. It injects fields into the four activities and the messaging service,
 * and exposes the subscription, ads and billing managers directly.
 */
package com.dorvinex.bitscan.dagger

import android.content.Context
import com.dorvinex.bitscan.DetailsActivity
import com.dorvinex.bitscan.ExchangeActivity
import com.dorvinex.bitscan.FilterActivity
import com.dorvinex.bitscan.MainActivity
import com.dorvinex.bitscan.ads.AdsManager
import com.dorvinex.bitscan.billing.BillingManager
import com.dorvinex.bitscan.subscriptions.MessagingService
import com.dorvinex.bitscan.subscriptions.SubsManager
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [NetworkModule::class, DataModule::class])
interface AppComponent {

    fun inject(target: MainActivity)
    fun inject(target: FilterActivity)
    fun inject(target: DetailsActivity)
    fun inject(target: ExchangeActivity)
    fun inject(target: MessagingService)

    fun subsManager(): SubsManager
    fun adsManager(): AdsManager
    fun billingManager(): BillingManager

    @Component.Factory
    interface Factory {
        /**
         * The Context bound here is what DataModule uses to open the private preferences file.
         */
        fun create(@BindsInstance context: Context): AppComponent
    }
}
