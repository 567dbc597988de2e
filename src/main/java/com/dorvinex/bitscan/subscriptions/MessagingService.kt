/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a local notification through
 * App.subsManager. The branch is chosen by which Key is present in the message data, and only the
 * first match runs, checked in the order new opportunity, subscription expired, custom. An
 * opportunity payload is parsed with the injected Gson into Data to build a coloured summary line.
 * Its raw JSON is also passed in the tap intent, so the details screen can open from MainActivity.
 * New registration tokens are handed to subsManager.
 */
package com.dorvinex.bitscan.subscriptions

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dorvinex.bitscan.App
import com.dorvinex.bitscan.DetailsActivity
import com.dorvinex.bitscan.MainActivity
import com.dorvinex.bitscan.R
import com.dorvinex.bitscan.models.Data
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var gson: Gson

    /**
     * Injection runs in the initializer so gson is set before any callback can use it, which means
     * App.appComponent must already exist when the service is created.
     */
    init {
        App.appComponent
            .inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        when {
            remoteMessage.data.containsKey(Key.NEW_OPPORTUNITY.value) -> {

                // containsKey was checked just above, so getValue does not throw here.
                val detailsJson = remoteMessage.data.getValue(Key.NEW_OPPORTUNITY.value)

                // The parsed Data only feeds the notification text, while the intent carries the
                // original string unchanged.
                val data = gson.fromJson(detailsJson, Data::class.java)

                val intent = Intent(this, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // MainActivity reads the tag and the creation time to decide where to route
                    // the tap.
                    putExtra(MainActivity.EXTRA_TAG, DetailsActivity.TAG)
                    putExtra(MainActivity.EXTRA_TIME, System.currentTimeMillis())
                    putExtra(DetailsActivity.EXTRA_DETAILS, detailsJson)
                }

                val title = getString(R.string.title_notification_new_opportunity)
                // Built in order: "btoken_qtoken bEx", the withdraw status, the deposit status,
                // then sEx and the formatted dif. With withdraw true and deposit false, only the
                // second transfer label turns red.
                val content =
                    SpannableStringBuilder()
                        .append("${data.btoken}_${data.qtoken} ${data.bEx}")
                        .run { appendTransferStatusText(this, data.withdraw) }
                        .run { appendTransferStatusText(this, data.deposit) }
                        .append("${data.sEx} ${App.context.getString(R.string.value_dif, data.dif)}")

                App.subsManager
                    .sendNotification(
                        data.id,
                        title,
                        content,
                        Key.NEW_OPPORTUNITY.value,
                        intent
                    )
            }
            remoteMessage.data.containsKey(Key.SUBSCRIPTION_EXPIRED.value) -> {

                val title = getString(R.string.title_notifications_about_disabled)

                val text = getString(R.string.msg_notifications_subscription_expiring)

                val intent = Intent(this, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                // Always id 1 here; custom messages use id 2 and opportunities use data.id.
                App.subsManager
                    .sendNotification(
                        1,
                        title,
                        text,
                        Key.NEW_OPPORTUNITY.value,
                        intent
                    )
            }
            remoteMessage.data.containsKey(Key.CUSTOM.value) -> {

                // getValue throws NoSuchElementException if a custom message lacks "title" or
                // "text".
                val title = remoteMessage.data.getValue("title")
                val text = remoteMessage.data.getValue("text")

                val intent = Intent(this, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                // Not id 0: the group summary that sendNotification posts after it takes id 0.
                App.subsManager
                    .sendNotification(
                        2,
                        title,
                        text,
                        Key.CUSTOM.value,
                        intent
                    )
            }
        }

    }

    /**
     * Treats status as three states: true appends the plain transfer label, false appends the same
     * label in red, and null appends the unknown label. Returns the same builder so calls can be
     * chained.
     */
    private fun appendTransferStatusText(builder: SpannableStringBuilder, status: Boolean?): SpannableStringBuilder {
        return when {
            status == true ->
                builder.append(App.context.getString(R.string.value_transfer))
            status == false -> {
                // Disabled transfers are shown in red
                val red = ForegroundColorSpan(Color.RED)

                // The start is captured before appending, so the span covers exactly the new
                // label. INCLUSIVE_EXCLUSIVE keeps later appended text out of the red.
                val start = builder.length

                builder.append(App.context.getString(R.string.value_transfer))
                builder.setSpan(red, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder
            }
            else ->
                builder.append(App.context.getString(R.string.value_transfer_unknown))
        }
    }

    /**
     * FCM calls this when it issues a new token for the device, and the token is forwarded as
     * received.
     */
    override fun onNewToken(token: String) {
        App.subsManager
            .updateToken(token)
    }

    companion object {

        const val CHANNEL_ID = "fcm_default_channel"

        /**
         * The values are the data-payload keys that onMessageReceived looks for. If a message
         * carries more than one of them, the when order decides which branch runs.
         */
        enum class Key(val value: String) {
            NEW_OPPORTUNITY("new_opportunity"),
            SUBSCRIPTION_EXPIRED("subscription_expired"),
            CUSTOM("custom")
        }

    }

}
