package vn.syrovel.giotmauvang.dj.mvi

import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.model.Events

/**
 * Nests EventResult, a BaseResponse holding an optional events list and an optional error message.
 */
sealed class Result{
    data class EventResult(val pagedList: List<Events>?, val errorMessage: String?): BaseResponse()
}
