package vn.syrovel.giotmauvang.dj.mvi

import vn.syrovel.giotmauvang.base.BaseResponse

// Các trạng thái xảy ra
sealed class State {
    object It : State()

    //If you want to see the status of success
    data class Success(val response: BaseResponse) : State()

    //If you want to see the status of error
    data class Error(val message: String? = "") : State()

    /**
     * As a data class, two Loading states with the same flag are equal and share a hash.
     */
    data class Loading(val boolean: Boolean) : State()

}
