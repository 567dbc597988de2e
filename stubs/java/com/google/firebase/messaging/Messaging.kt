/*
 * Stand-in for Firebase Cloud Messaging, whose client cannot start without a Firebase project's
 * credentials and Google's servers. The registration token is one that the stand-in makes for this
 * install; messages are what the host hands to the service.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /** Completes with this install's registration token. */
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    companion object {
        private val instance = FirebaseMessaging()
        private val installToken = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance() = instance
    }
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>)
