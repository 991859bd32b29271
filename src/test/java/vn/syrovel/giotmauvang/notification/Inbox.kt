package vn.syrovel.giotmauvang.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.landing.loggedOut
import vn.syrovel.giotmauvang.landing.newAccount
import vn.syrovel.giotmauvang.landing.rows
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.service.PushService
import vn.syrovel.giotmauvang.stubs.BackendStandIn
import vn.syrovel.giotmauvang.view.notification.NotificationAdapter
import java.net.HttpURLConnection
import java.net.URL

// The stand-in as the server sees it, FCM as the host plays it, and the notification list's rows.

/** Calls the stand-in the app now talks to, with the logged-in user's token; the answer's "data". */
fun api(method: String, path: String, body: String? = null): JsonObject =
    (URL(System.getProperty("giotmauvang.backend") + path).openConnection() as HttpURLConnection).run {
        requestMethod = method
        setRequestProperty("token", AuthService.token ?: "")
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.write(body.toByteArray())
        }
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject.also { check(!it["code"].asString.contains("_4")) { it } }
    }

/** The caller's notifications on the server, newest first. */
fun inbox(): List<JsonObject> = api("POST", "user/notification", "{}")["data"].asJsonObject["list"].asJsonArray.map { it.asJsonObject }

/** A new donor whose inbox holds eleven notifications: the five sent to everyone and six booking reminders. */
fun donorWithElevenNotifications() {
    newAccount()
    api("POST", "user/profile", """{"dob":788918400000,"gender":0}""")
    repeat(6) {
        val booked = api("POST", "user/request", """{"tour":"T03","donateTime":"07:30 - 11:30","userAnswer":"[]"}""")
        api("DELETE", "user/request", """{"bloodContractId":"${booked["data"].asJsonObject["bloodContractId"].asString}"}""")
    }
}

private var own: HttpServer? = null

/** Points the app at a stand-in of its own, with the seed's gifts unclaimed (after startApp, which sets the shared one). */
fun freshBackend() {
    own = BackendStandIn.start(0).also { System.setProperty("giotmauvang.backend", "http://127.0.0.1:${it.address.port}/") }
}

/** FCM hands a data message to the app's messaging service. */
fun push(vararg data: Pair<String, String>) {
    PushService().onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())
    idle(1)
}

/** The session, the push state and the backend live in statics, which outlive a test. */
fun cleanUp() {
    loggedOut()
    AppConfig.instance.latestNotificationData = null
    AppConfig.instance.clearNotificationCache()
    // The last message stays in the LiveData: a neutral one keeps a later QR screen from reading a gift's.
    AppConfig.instance.notification.value = RemoteMessage.Builder("app@fcm.googleapis.com").build()
    own?.stop(0)
    own = null
    System.setProperty("giotmauvang.backend", AppRunner.backend)
}

/** What a notification list shows, day group by day group. */
fun shown(rv: RecyclerView): List<Notification> = (rv.adapter as NotificationAdapter).currentList.flatMap { it.listNotification }

/** The notification rows of a list, laid out. */
fun items(rv: RecyclerView): List<View> = rows(rv).flatMap { rows(it.findViewById(R.id.rvNotificationList)) }
