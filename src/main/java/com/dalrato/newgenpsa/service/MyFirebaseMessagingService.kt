/*
 * Handles incoming Firebase Cloud Messaging pushes by parsing the JSON in the "parameters" data
 * entry into a RemoteNotification and acting on its action. The silent, visible and link actions
 * fetch the current FCM token and send it through PsaRepository.notifyEvent as an acknowledgement.
 * The unregister action clears the saved PSA parameters. After that, any action other than the
 * silent one is passed to Notifier for display. The notifier and repository are field-injected in
 * onCreate, before any message callback can use them.
 */
package com.dalrato.newgenpsa.service

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.ui.notify.Notifier
import com.dalrato.newgenpsa.vo.RemoteNotification
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.ws.WebServiceConstants
import dagger.android.AndroidInjection
import javax.inject.Inject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    }

    @Inject
    lateinit var notifier: Notifier

    @Inject
    lateinit var psaRepository: PsaRepository

    override fun onCreate() {
        // Injection has to run before notifier or psaRepository is read, because reading an unset
        // lateinit field throws UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate()
        Log.e(TAG, "onCreate")
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken $token")
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d(TAG, "onMessageReceived")

        // Without a parameters entry nothing is parsed, acknowledged or shown, and only the else
        // branch logs.
        if (remoteMessage.data.containsKey("parameters")) {
            val gson = Gson()
            // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught in this
            // method.
            val theMessage = gson.fromJson(remoteMessage.data["parameters"], RemoteNotification::class.java)
            Log.d(TAG, "theMessage.title = '${theMessage.title}', theMessage.message = '${theMessage.message}'")

            // An action that matches no branch does nothing here but still reaches the display
            // step below.
            when(theMessage.action) {
                WebServiceConstants.ACTION_SILENT_REQUEST_FOR_NOTIFICATION -> {
                    // The token arrives asynchronously. The acknowledgement is sent only from the
                    // success listener, and no failure listener is attached, so a failed lookup
                    // sends nothing.
                    val task = FirebaseMessaging.getInstance().token

                    task.addOnSuccessListener {
                        // This branch uses the same acknowledgement call as the visible and link
                        // branch, and its result is only logged.
                        psaRepository.notifyEvent(it, "40", object : EventResponse<WebServiceResult> {
                            override fun onSuccess(item: WebServiceResult) {
                                Log.e(TAG, "Acknowledge a server exitoso")
                            }

                            override fun onFailure(error: String) {
                                Log.e(TAG, "Error al enviar acknowledge a server")
                            }

                        })
                    }
                }

                // Visible and link messages share one acknowledgement path and differ only in how
                // they are displayed below.
                WebServiceConstants.ACTION_VISIBLE_REQUEST_FOR_NOTIFICATION,
                WebServiceConstants.ACTION_LINK_REQUEST_FOR_NOTIFICATION -> {
                    val task = FirebaseMessaging.getInstance().token

                    task.addOnSuccessListener {
                        psaRepository.notifyEvent(it, "40", object : EventResponse<WebServiceResult> {
                            override fun onSuccess(item: WebServiceResult) {
                                Log.e(TAG, "Acknowledge a server exitoso")
                            }

                            override fun onFailure(error: String) {
                                Log.e(TAG, "Error al enviar acknowledge a server")
                            }
                        })
                    }
                }

                WebServiceConstants.ACTION_UNREGISTER -> {
                    // Unregister clears the parameters and is then still shown to the user by the
                    // block below.
                    psaRepository.cleanPsaParameters()
                }
            }

            // Every action except 33 is shown to the user
            if (theMessage.action != WebServiceConstants.ACTION_SILENT_REQUEST_FOR_NOTIFICATION) {
                // A link action goes to the browser notifier only when url is non-null and
                // non-empty. For example, a link message with url "" or null falls back to
                // notifyRemoteNotification.
                if (theMessage.action == WebServiceConstants.ACTION_LINK_REQUEST_FOR_NOTIFICATION && theMessage.url?.isNotEmpty() == true) {
                    // Es una notificación de navegador
                    notifier.notifyBrowserNotification(theMessage)
                } else {
                    notifier.notifyRemoteNotification(theMessage)
                }
            }
        } else {
            Log.e(TAG, "remoteMessage.data is null")
        }
    }
}
