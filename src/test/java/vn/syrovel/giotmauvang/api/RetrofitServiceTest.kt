package vn.syrovel.giotmauvang.api

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService
import vn.syrovel.giotmauvang.model.UserLogin
import vn.syrovel.giotmauvang.util.Hash

/** RetrofitService through the real Dagger/Retrofit/OkHttp stack, against the stand-in or a local socket. */
@RunWith(RobolectricTestRunner::class)
class RetrofitServiceTest {

    /** A RetrofitService built while the backend setting names [url]; the setting is then put back. */
    private fun serviceAt(url: String): RetrofitService {
        val saved = AppRunner.backend
        System.setProperty("giotmauvang.backend", url)
        try {
            return RetrofitService()
        } finally {
            System.setProperty("giotmauvang.backend", saved)
        }
    }

    private fun RetrofitService.checkUser(id: String) = runBlocking { checkUserLater(id) }

    private suspend fun RetrofitService.checkUserLater(id: String) =
        getMethod(HashMap(), KeyRequest.CHECK_USER_NAME, id, KeyRequest.CHECK_USER_NAME.codeResponse)

    @Test
    fun answersMapToSuccessErrorBEAndNetworkError() {
        val service = serviceAt(AppRunner.backend)
        // The wanted code → Success with the whole answer; any other code (still HTTP 200) → ErrorBE(code).
        val free = service.checkUser("0" + System.nanoTime().toString().takeLast(11))
        assertEquals("CHECK_USERNAME_2002", (free as ResultWrapper.Success).value.code)
        assertEquals(ResultWrapper.ErrorBE("CHECK_USERNAME_2001"), service.checkUser("079090001234"))

        // Nothing listening → the IOException becomes NetworkError.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(ResultWrapper.NetworkError, serviceAt("http://127.0.0.1:$closedPort/").checkUser("079090001234"))
    }

    @Test
    fun aSuccessCarryingATokenReplacesTheStoredOne() {
        val service = serviceAt(AppRunner.backend)
        AuthService.token = "old"
        val login = runBlocking {
            service.postMethod(
                HashMap(), KeyRequest.LOGIN_USER,
                UserLogin("079090001234", Hash.getPublicKey(Hash.md5("Demo@123"))), KeyRequest.LOGIN_USER.codeResponse
            )
        }
        val token = (login as ResultWrapper.Success).value.dataObject["token"].asString
        assertNotEquals("old", token)
        assertEquals(token, AuthService.token)

        // A success without a token (the profile) keeps it; so does an error answer.
        val profile = runBlocking {
            service.getMethod(mapOf("token" to token), KeyRequest.GET_USER_PROFILE, "", KeyRequest.GET_USER_PROFILE.codeResponse)
        }
        assertEquals("079090001234", (profile as ResultWrapper.Success).value.dataObject["username"].asString)
        assertEquals(ResultWrapper.ErrorBE("CHECK_USERNAME_2001"), service.checkUser("079090001234"))
        assertEquals(token, AuthService.token)
    }

    /**
     * OkHttp's default 10 s read timeout fires before safeApiCall's 15 s one: a server that never answers
     * gives NetworkError after ~10 s. Only a server that keeps sending (a byte a second, never the whole body)
     * reaches the 15 s limit: Error(0, "TimeOut"). Both run at once (~15 s).
     */
    @Test
    fun aSilentServerGivesNetworkErrorAndATricklingOneTimesOut() {
        val kept = mutableListOf<Socket>()
        val silent = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        val trickling = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { runCatching { while (true) kept += silent.accept() } }
        thread(isDaemon = true) {
            runCatching {
                trickling.accept().use { socket ->
                    val out = socket.getOutputStream()
                    out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 100\r\n\r\n".toByteArray())
                    repeat(30) { out.write(' '.code); out.flush(); Thread.sleep(1000) }
                }
            }
        }
        val silentService = serviceAt("http://127.0.0.1:${silent.localPort}/")
        val tricklingService = serviceAt("http://127.0.0.1:${trickling.localPort}/")
        val start = System.currentTimeMillis()
        val (silentResult, tricklingResult) = runBlocking {
            val a = async { silentService.checkUserLater("079090001234") to System.currentTimeMillis() - start }
            val b = async { tricklingService.checkUserLater("079090001234") to System.currentTimeMillis() - start }
            a.await() to b.await()
        }
        silent.close()
        trickling.close()
        assertEquals(ResultWrapper.NetworkError, silentResult.first)
        assertTrue("silent took ${silentResult.second} ms", silentResult.second in 9000..14000)
        assertEquals(ResultWrapper.Error(0, "TimeOut"), tricklingResult.first)
        assertTrue("trickling took ${tricklingResult.second} ms", tricklingResult.second in 15000..19000)
    }
}
