/*
 * Maps password update result codes to fixed entries, each with a code and a message.
 */
package vn.syrovel.giotmauvang.model

enum class SubmitPasswordError(val errorCode: String, val message: String) {
    UPDATE_PASSWORD_SUCCESS("UPDATE_PASSWORD_2000", "update password success"),
    UPDATE_PASSWORD_TIMEOUT("UPDATE_PASSWORD_4000", "update password timeout");

    companion object {
        /**
         * Scans entries in declaration order; a null or unknown code such as "X" matches none and
         * returns UPDATE_PASSWORD_TIMEOUT.
         */
        fun find(code: String?): SubmitPasswordError {
            for (value in values()) {
                if (value.errorCode == code) {
                    return value
                }
            }
            return SubmitPasswordError.UPDATE_PASSWORD_TIMEOUT
        }
    }

}
