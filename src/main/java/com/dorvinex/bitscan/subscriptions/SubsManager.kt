/*
 * Keeps one Subscription in step with local storage, a web service and the subscription purchases
 * that the billing manager reports. At construction it loads the saved JSON and registers for
 * activity lifecycle callbacks. It tracks the most recently started AppCompatActivity, whose
 * lifecycle bounds both the purchase observer and any pending network post. Purchase changes set
 * or clear the expiry time and call submit. submit gets an FCM token if none is known, then posts
 * a copy carrying the saved filter. A successful reply replaces and saves the local subscription,
 * and every outcome is published on submitResult.
 */
package com.dorvinex.bitscan.subscriptions

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent
import com.dorvinex.bitscan.App
import com.dorvinex.bitscan.App.Companion.context
import com.dorvinex.bitscan.FilterActivity
import com.dorvinex.bitscan.MainActivity
import com.dorvinex.bitscan.R
import com.dorvinex.bitscan.Webservice
import com.dorvinex.bitscan.billing.SubPurchase
import com.dorvinex.bitscan.models.Filter
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.getResponseErrorResult
import com.dorvinex.bitscan.utils.log
import com.dorvinex.bitscan.utils.toast
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.awaitResponse

class SubsManager @Inject constructor(private val sharedPrefs: SharedPreferences,
                                      private val gson: Gson,
                                      private val webservice: Webservice) : Application.ActivityLifecycleCallbacks {

    /**
     * Current state, changed in place by the purchase observer and replaced by post. Observer
     * changes reach SharedPreferences only through a later save, which runs after a successful
     * post.
     */
    var subscription: Subscription
    private var mActivity: Activity? = null
    private var purchaseObserver: Observer<SubPurchase?>? = null
    /**
     * Backing event stream for submitResult; each post call publishes exactly one Result, either
     * success or error.
     */
    private val _submitResult = LiveEvent<Result<Subscription>>()
    val submitResult: LiveData<Result<Subscription>> = _submitResult

    init {
        (context as App).registerActivityLifecycleCallbacks(this)
        // With nothing stored, a default Subscription is used, which has no id and is disabled.
        val subStr = sharedPrefs.getString(PREFS_KEY_SUB, "") ?: ""
        subscription = if (subStr.isEmpty()) Subscription() else gson.fromJson(subStr, Subscription::class.java)
    }

    /**
     * The token is always saved. It is resubmitted only when an id is set, and the id comes from a
     * server reply that post stored.
     */
    fun updateToken(token: String) {
        subscription.token = token
        save()
        subscription.id?.let {
            submit()
        }
    }

    private fun save() {
        sharedPrefs.edit().putString(PREFS_KEY_SUB, gson.toJson(subscription)).apply()
    }

    /**
     * sub is non-null only in the recursive call after a token fetch. Otherwise a copy of the
     * current subscription is made, so the filter read from prefs goes out in the request without
     * being attached to the stored subscription.
     */
    fun submit(sub: Subscription? = null) {
        val subCopy = sub ?: subscription.copy(
            filter = gson.fromJson(sharedPrefs.getString(FilterActivity.PREFS_KEY_FILTER, "") ?: "", Filter::class.java)
        )
        // With no token, the request waits for the FCM fetch and then recurses with the copy,
        // which now has a token and takes the else branch. If the fetch fails, nothing is posted.
        if (subCopy.token == null) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    log("Fetching FCM registration token failed")
                    toast("Fetching FCM registration token failed")
                    return@addOnCompleteListener
                }
                subCopy.token = task.result
                submit(subCopy)
            }
        } else {
            // If no activity has started yet, or the last one started is destroyed, the submit is
            // dropped. The post is cancelled along with the activity's lifecycleScope.
            mActivity?.let { activity ->
                (activity as LifecycleOwner).lifecycleScope.launch {
                    post(subCopy)
                }
            }
        }
    }

    /**
     * Awaits the request and turns a non-2xx response or any thrown exception into a Result.Error.
     * The result is posted in every case.
     */
    private suspend fun post(sub: Subscription) {
        val result: Result<Subscription> = try {
            val response = webservice.submitSubscription(sub).awaitResponse()
            if (response.isSuccessful) {
                Result.Success(response.body()!!)
            } else {
                getResponseErrorResult<Subscription>(response)
            }
        } catch (e: Exception) {
            Result.Error(e.message ?: "", e)
        }.also {
            if (it is Result.Success) {
                it.data.let {
                    subscription = it
                    // The filter lives under FilterActivity's prefs key and submit reads it again
                    // each time, so it is not saved with the subscription.
                    subscription.filter = null
                    save()
                }
            } else if (it is Result.Error)
                log(it.message)
        }
        _submitResult.postValue(result)
    }

    override fun onActivityStarted(activity: Activity) {
        // Only AppCompatActivity is tracked, and the LifecycleOwner cast in submit depends on
        // this. Because the observer is bound to the activity, it stops when that activity is
        // destroyed.
        if (activity is AppCompatActivity) {
            mActivity = activity
            // The observer that an earlier start added is removed first, so one observer acts on
            // each purchase.
            purchaseObserver?.let { App.billingManager.newOpsSubPurchase.removeObserver(it) }
            App.billingManager.newOpsSubPurchase.observe(activity, Observer<SubPurchase?> { purchase ->
                if (purchase != null) {
                    // Only a changed expiry updates the fields. For example, a stored expiry of
                    // 5000 ms and a purchase expiry of 5000 ms changes nothing and does not
                    // submit, but the timer below is still restarted.
                    if (subscription.expiryTime == null || subscription.expiryTime!!.time != purchase.expiryTimeMillis) {
                        subscription.expiryTime = Date(purchase.expiryTimeMillis)
                        subscription.purchaseToken = purchase.purchaseToken
                        if (!purchase.new) {
                            submit()
                        }
                    }
                    startTimer(purchase.expiryTimeMillis - System.currentTimeMillis())
                } else if (subscription.expiryTime != null) {
                    // A null purchase while an expiry is still recorded counts as a lapse. The
                    // notification fires only if the subscription was enabled, but submit runs
                    // either way.
                    subscription.expiryTime = null
                    if (subscription.enabled) {
                        subscription.enabled = false
                        sendExpiryNotification()
                    }
                    submit()
                }
            }.also { purchaseObserver = it })
        }
    }

    private fun startTimer(remainingTime: Long) {
        // Cancelling first keeps a single pending timer. When it finishes, the purchase-queried
        // flag is reset and purchases are queried again.
        timer?.cancel()
        timer = object : CountDownTimer(remainingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                App.billingManager.newOpsPurchaseQueried = false
                App.billingManager.queryPurchases()
            }
        }.start()
    }

    private var timer: CountDownTimer? = null

    /**
     * Opens MainActivity with the FilterActivity tag, reusing an existing instance through
     * CLEAR_TOP, and uses notification id 1.
     */
    private fun sendExpiryNotification() {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(MainActivity.EXTRA_TAG, FilterActivity.TAG)
        val title = context.getString(R.string.title_notifications_disabled)
        val text = context.getString(R.string.msg_notifications_subscription_expired)
        sendNotification(1, title, text, MessagingService.Companion.Key.NEW_OPPORTUNITY.value, intent)
    }

    /**
     * Built once at the large-icon dimensions on first use and reused for later notifications.
     */
    private var notificationBitmap: Bitmap? = null

    /**
     * Using id as the request code gives each notification id its own PendingIntent, and
     * FLAG_ONE_SHOT lets it fire once. The summary always uses id 0 and the NEW_OPPORTUNITY group,
     * whatever groupKey is, so a caller passing id 0 would have its notification replaced by the
     * summary.
     */
    fun sendNotification(id: Int, title: String, text: CharSequence, groupKey: String, intent: Intent) {
        val pendingIntent = PendingIntent.getActivity(context, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (notificationBitmap == null) {
            notificationBitmap = AppCompatResources.getDrawable(context, R.drawable.ic_notification_large)?.toBitmap(context.resources.getDimension(android.R.dimen.notification_large_icon_width).toInt(),
                context.resources.getDimension(android.R.dimen.notification_large_icon_height).toInt())
        }
        val notification = NotificationCompat.Builder(context, MessagingService.CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.green))
                .setLargeIcon(notificationBitmap)
                .setGroup(groupKey)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent).build()
        val summaryNotification = NotificationCompat.Builder(context, MessagingService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.green))
                .setStyle(NotificationCompat.InboxStyle())
                .setGroup(MessagingService.Companion.Key.NEW_OPPORTUNITY.value)
                .setGroupSummary(true)
                .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every notification is harmless.
            val channel = NotificationChannel(MessagingService.CHANNEL_ID,
                    context.getString(R.string.title_notifications_channel),
                    NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(id, notification)
        notificationManager.notify(0, summaryNotification)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

    override fun onActivityResumed(activity: Activity) { }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity is cleared. Until another activity starts, submit drops its
        // posts.
        if (mActivity == activity) mActivity = null
    }

    companion object {
        const val PREFS_KEY_SUB = "subscription"
    }
}
