package vn.syrovel.giotmauvang.util

import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiClientModule
import vn.syrovel.giotmauvang.model.Job

object Constants {
    /**
     * The code a successful logout answers with (KeyRequest.LOGOUT_USER).
     */
    const val CODE_SUCCESS = "LOGOUT_2000"

    /**
     * Bundle key: present when the OTP screen is reached while creating an account.
     */
    const val CREATE_ACCOUNT = "CREATE_ACCOUNT"

    /**
     * The backend's base URL (see ApiClientModule.baseUrl).
     */
    val REQUEST_ENVIRONMENT: String
        get() = ApiClientModule.baseUrl

    /**
     * Job names in Job order; "Thợ máy", named by two entries, is listed once.
     */
    val jobList: List<String> = Job.values().map { it.nameJob }.distinct()
}
