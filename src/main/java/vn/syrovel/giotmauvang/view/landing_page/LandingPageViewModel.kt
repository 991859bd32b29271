/*
 * Backs the landing screen by building a date-range filter and by posting that filter, or a
 * profile-update flag, through call() with a token header. Each response's ResultWrapper is turned
 * into a State, and LiveData delivers it between two loading states. The class also builds a
 * localized, joined list of changed profile fields. The filter field stays null until getFilter_2
 * runs, so that call must come before anything reads it.
 */
package vn.syrovel.giotmauvang.view.landing_page

import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import java.util.Calendar
import java.util.Date
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.ChangedInfo
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Filter
import vn.syrovel.giotmauvang.model.ListEvents
import vn.syrovel.giotmauvang.model.UpdateProfileByContract

class LandingPageViewModel: BaseViewModel() {

    var listEventsModel: ListEvents? = null
    var listEvents: MutableList<Events>? = null
    var filter: Filter? = null

    /**
     * Builds a filter whose last two arguments span from now to three days later, in epoch
     * milliseconds. For example, a call at 1,000,000 ms gives an end of 1,000,000 + 259,200,000 =
     * 260,200,000 ms.
     */
    fun getFilter_2() {
        val calendar = Calendar.getInstance()
        val startDate = calendar.timeInMillis

        calendar.time = Date()
        calendar.add(Calendar.DATE, 3)
        filter =  Filter(
            "donateCalendar",
            0,
            0,
            "donateDate",
            "asc",
            startDate,
            calendar.time.time
        )
    }

    val listEventSize get() = listEvents?.size

    /**
     * Each call starts a new request. Observers get Loading(true), then the Success or Error
     * state, then Loading(false), and the map passes every value through unchanged.
     */
    fun getTourByRangeForUser(filter: Filter) = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(getTourByRange(filter))
        emit(State.Loading(false))
    }) { it }

    private suspend fun getTourByRange(filter: Filter): State {

        val result = call().postMethod(
            headerWithToken(),
            KeyRequest.GET_TOUR__BY_RANGE_FOR_USER, filter,
            codeRequired = KeyRequest.GET_TOUR__BY_RANGE_FOR_USER.codeResponse
        )

        // Success carries the response value, both error kinds carry their message, and any other
        // result becomes an Error with an empty message.
        return when (result) {
            is ResultWrapper.Success -> {
                State.Success(result.value)
            }

            is ResultWrapper.Error -> {
                State.Error(result.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }

            else -> State.Error("")
        }

    }

    /**
     * Uses the same three-step emission, posting isInfoDiff wrapped in UpdateProfileByContract.
     */
    fun updateProfileByContract(isInfoDiff: Int) = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(postUpdateProfileByContract(isInfoDiff))
        emit(State.Loading(false))
    }) { it }

    private suspend fun postUpdateProfileByContract(isInfoDiff: Int): State {
        // Here, result kinds that match no branch become Error("NETWORK_ERROR") rather than an
        // empty message.
        return when (val result = call().postMethod(
            headerWithToken(),
            KeyRequest.UPDATE_PROFILE_BY_CONTRACT, UpdateProfileByContract(isInfoDiff),
            codeRequired = KeyRequest.UPDATE_PROFILE_BY_CONTRACT.codeResponse
        )) {
            is ResultWrapper.Success -> {
                State.Success(result.value)
            }

            is ResultWrapper.Error -> {
                State.Error(result.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }

            else -> State.Error("NETWORK_ERROR")
        }
    }

    /**
     * @param changedInfoList: danh sách trường dữ liệu thay đổi
     * @return message liệt kê các trường dữ liệu đã thay đổi
     * Ví dụ Ngày sinh hoặc Họ tên và Ngày sinh hoặc Họ tên, Ngày sinh và CCCD
     */
    fun getPrefixMessageUpdateInfo(changedInfoList: List<String>?, isVietnamese: Boolean): String {
        var prefixMessageUpdateInfo = ""
        // Null or empty input returns an empty string before any joining.
        if (changedInfoList.isNullOrEmpty()) return ""
        when (changedInfoList.size) {
            1 -> {
                prefixMessageUpdateInfo +=
                    changedInfoList.firstOrNull()?.getDiffFieldFromChangedInfo(isVietnamese)
            }

            else -> {
                // Joins labels with commas and puts the connector only before the last label. For
                // the NAME, DOB and ID strings in Vietnamese, index 0 adds ", ", index 1 (index +
                // 1 == lastIndex) adds " và " and index 2 adds nothing, which gives "Họ tên, Ngày
                // sinh và CCCD". Two items get only the connector.
                changedInfoList.forEachIndexed { index, changeInfo ->
                    prefixMessageUpdateInfo = prefixMessageUpdateInfo + changeInfo.getDiffFieldFromChangedInfo(
                        isVietnamese
                    )
                    prefixMessageUpdateInfo =
                        if (index != changedInfoList.lastIndex) {
                            if (index + 1 == changedInfoList.lastIndex) {
                                prefixMessageUpdateInfo + if (isVietnamese) (" và ") else " and "
                            } else {
                                "$prefixMessageUpdateInfo, "
                            }
                        } else {
                            prefixMessageUpdateInfo
                        }
                }
            }
        }
        return prefixMessageUpdateInfo
    }

    /**
     * Maps a ChangedInfo string to its display label in either language; any other string gives an
     * empty label.
     */
    private fun String.getDiffFieldFromChangedInfo(isVietnamese: Boolean): String = when (this) {
        ChangedInfo.NAME.changedInfoString -> {
            if (isVietnamese) "Họ tên" else "Full name"
        }

        ChangedInfo.DOB.changedInfoString -> {
            if (isVietnamese) "Ngày sinh" else "Date of birth"
        }

        ChangedInfo.ID.changedInfoString -> {
            if (isVietnamese) "CCCD" else "ID number"
        }

        ChangedInfo.BLOOD_TYPE.changedInfoString -> {
            if (isVietnamese) "Nhóm máu" else "Blood type"
        }

        else -> ""
    }

}
