/*
 * Signs the user out and checks a saved gift-exchange blood bag code against the server. Logging
 * out runs as a LiveData that reports loading before and after the mapped result.
 * shouldCallCheckBloodBag reads the saved GiftExchange from shared preferences into the field that
 * callCheckBloodBagId sends, so it must run first. The check's outcome flows into one
 * ExchangeGiftState through small copy-based updaters, and initUiState puts all four of its fields
 * back to cleared values.
 */
package vn.syrovel.giotmauvang.view.profile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.ExchangeGiftState
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.model.LogOut
import vn.syrovel.giotmauvang.model.NetworkResponse
import vn.syrovel.giotmauvang.model.RequestGiftExchange
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.SharedPreferencesManager

class LogOutViewModel(context: Context): BaseViewModel() {

    /**
     * Only this class writes the state; observers read it through the read-only uiState.
     */
    private val _uiState: MutableStateFlow<ExchangeGiftState> = MutableStateFlow(ExchangeGiftState())
    val uiState = _uiState.asStateFlow()

    var user: User? = null
    private var giftExchange: GiftExchange? = null

    fun getGiftExchange(): GiftExchange? = giftExchange

    fun setGiftExchange(giftExchange: GiftExchange?) {
        this.giftExchange = giftExchange
    }

    /**
     * Emits Loading(true), then the result of logOut, then Loading(false), so observers see the
     * outcome before loading ends; the map passes each value through unchanged.
     */
    fun logOutUser(): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(this@LogOutViewModel.logOut())
        emit(State.Loading(false))
    }) {
        it
    }

    private suspend fun logOut(): State {
        val response = call().deleteMethod(
            headers = headerWithToken(),
            request = KeyRequest.LOGOUT_USER,
            message = LogOut(),
            codeRequired = Constants.CODE_SUCCESS
        )
        // Success carries the response value and ErrorBE carries the backend message, while Error
        // and any other case become an error with an empty message.
        return when(response) {
            is ResultWrapper.Success -> {
                State.Success(response.value)
            }
            is ResultWrapper.Error -> {
                State.Error("")
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }
            else -> {
                State.Error("")
            }
        }
    }

    fun shouldCallCheckBloodBag(context: Context): Boolean {
        val giftExchangeString = SharedPreferencesManager(context).giftExchange
        val giftExchange = JSON.decode(giftExchangeString, GiftExchange::class.java)
        this.giftExchange = giftExchange
        // Returns true only when decoding yields a GiftExchange whose bloodBagId is non-blank; a
        // null result or a blank id gives false.
        return !giftExchange?.bloodBagId.isNullOrBlank()
    }

    fun callCheckBloodBagId() {
        viewModelScope().launch {
            updateLoadingState(true)
            // The token header is sent only when logged in, otherwise the headers are empty, and
            // the expected success code comes from the request key itself.
            val response = call().postMethod(
                headers = if (AuthService.isLogin()) headerWithToken() else HashMap(),
                message = RequestGiftExchange(bloodBagId = giftExchange?.bloodBagId),
                request = KeyRequest.REQUEST_GIFT_EXCHANGE,
                codeRequired = KeyRequest.REQUEST_GIFT_EXCHANGE.codeResponse
            )
            when(response) {
                is ResultWrapper.Success -> {
                    updateLoadingState(false)
                    // Replaces the stored gift exchange with the server's copy before raising
                    // toQRCode, so getGiftExchange already returns it when the screen reacts.
                    setGiftExchange(JSON.decode(response.value.data(), GiftExchange::class.java))
                    updateToQRCode(true)
                }
                is ResultWrapper.Error -> {
                    updateLoadingState(false)
                    updateErrorMessage(response.message.toString())
                }
                is ResultWrapper.ErrorBE -> {
                    updateLoadingState(false)
                    // The backend code USER_GIFT_4002 raises the expired-QR flag instead of
                    // showing an error message.
                    if (response.message.toString() == NetworkResponse.USER_GIFT_4002.id) {
                        updateToQRCodeExpired(true)
                    } else {
                        updateErrorMessage(response.message.toString())
                    }
                }
                else -> {
                    updateLoadingState(false)
                    // Every other outcome shows the fixed NETWORK_ERROR key.
                    updateErrorMessage("NETWORK_ERROR")
                }
            }
        }
    }

    fun updateLoadingState(isLoading: Boolean) {
        // update re-applies the copy if another update raced it, so concurrent updaters do not
        // drop each other's fields.
        _uiState.update {
            it.copy(isLoading = isLoading)
        }
    }

    fun updateErrorMessage(errorMessage: String?) {
        _uiState.update {
            it.copy(errorMessage = errorMessage)
        }
    }

    fun updateToQRCodeExpired(showExpiredQR: Boolean) {
        _uiState.update {
            it.copy(toQRCodeExpired = showExpiredQR)
        }
    }

    fun clearErrorShown() {
        _uiState.update {
            it.copy(errorMessage = null)
        }
    }

    fun updateToQRCode(showQR: Boolean) {
        _uiState.update {
            it.copy(toQRCode = showQR)
        }
    }

    /**
     * Clears the error and resets loading and both navigation flags, so flags left by an earlier
     * check are not seen again.
     */
    fun initUiState() {
        updateErrorMessage(null)
        updateLoadingState(false)
        updateToQRCodeExpired(false)
        updateToQRCode(false)
    }
}
