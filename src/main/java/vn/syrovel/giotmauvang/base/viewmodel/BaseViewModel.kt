/*
 * Gives the view models that extend it a shared base: on construction it injects a Retrofit
 * service through a Dagger component, holds LiveData for loading, network-error and error-message
 * state, builds request header maps, and runs coroutines on the IO dispatcher under one supervisor
 * job that is cancelled when the view model is cleared.
 */
package vn.syrovel.giotmauvang.base.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.HashMap

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.component.DaggerCallRequestComponent
import vn.syrovel.giotmauvang.dj.setup_retrofit.CallRequestProvider
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService

abstract class BaseViewModel(): ViewModel(), LifecycleObserver, CoroutineScope {
    @Inject
    lateinit var retrofitService: RetrofitService
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var netWorkError: MutableLiveData<Boolean> = MutableLiveData()
    var error: MutableLiveData<String> = MutableLiveData()
    /**
     * As a SupervisorJob, a failing child coroutine does not cancel its siblings or this job.
     */
    val viewModelJob: CompletableJob = SupervisorJob()

    /**
     * Injection runs in the base constructor, so retrofitService is already set when subclass
     * initializers run and can use call().
     */
    init {
        init()
    }

    fun init() {
        DaggerCallRequestComponent
            .builder()
            .callRequestModule(CallRequestProvider)
            .build()
            .inject(this)
    }

    /**
     * Each call returns a new map, so callers can add headers freely, and the token key is present
     * even when no token is stored.
     */
    fun headerWithToken(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["token"] = AuthService.token ?: ""
        }
    }
    fun headerWithPushKey(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["push-key"] = AppConfig.instance.pushKey ?: ""
        }

    }
    fun headerWithAPIKey(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["token"] = AuthService.token ?: ""
            this["api-key"] = "YOUR_API_KEY"
        }
    }

    fun call(): RetrofitService = retrofitService
    fun viewModelScope() = CoroutineScope(Dispatchers.IO + viewModelJob)
    fun viewModelMainScope() = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + viewModelJob

    /**
     * Cancelling the shared job stops coroutines started in this scope or through
     * viewModelScope().
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
