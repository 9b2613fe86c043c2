package app.messaging

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

/**
 * The Firebase Cloud Messaging API for the default [FirebaseApp].
 *
 * Firebase Cloud Messaging allows an application server to send a message to an Android
 * application, via the Firebase Cloud Messaging servers.
 */
val Firebase.messaging: FirebaseMessaging get() = FirebaseMessaging.getInstance()

/**
 * Applies init to a builder addressed to the given recipient, then builds the message.
 */
@Deprecated(message = "Migrate to use the KTX API from the main module: https://firebase.google.com/docs/android/kotlin-migration.", replaceWith = ReplaceWith(expression = "", imports = []))
inline fun buildRemoteMessage(
    to: String,
    init: RemoteMessage.Builder.() -> Unit
): RemoteMessage = RemoteMessage.Builder(to).apply(init).build()
