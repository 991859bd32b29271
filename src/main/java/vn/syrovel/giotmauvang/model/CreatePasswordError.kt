/*
 * Maps create-password result codes to constants with a message; find returns the constant whose
 * errorCode equals the given code.
 */
package vn.syrovel.giotmauvang.model

enum class CreatePasswordError constructor(val errorCode: String, val message: String) {
    CREATE_PASSWORD_SUCCESS("CREATE_PASSWORD_2000", "create password success"),
    CREATE_PASSWORD_TIMEOUT("CREATE_PASSWORD_4000", "create password timeout");

    companion object {
        fun find(code: String?): CreatePasswordError {
            for(error in values()) {
                if (error.errorCode == code) return error
            }
            // A null or unknown code falls back to CREATE_PASSWORD_SUCCESS, so find never returns
            // null.
            return CREATE_PASSWORD_SUCCESS
        }
    }
}
