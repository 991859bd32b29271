/*
 * Two languages, each with a code, a res string and a send string.
 */
package vn.syrovel.giotmauvang.base

enum class Language(val code: String, private val res: String, private val send: String) {

    VIETNAM("vi", "VN", "VI"),
    ENGLISH("en", "EN", "EN");

    fun getRes(): String {
        return res
    }

    fun getSend(): String {
        return send
    }

    companion object {
        /**
         * Matches on code only, so "en" gives ENGLISH, while "EN" or any unknown code falls back
         * to VIETNAM.
         */
        fun find(filter: String): Language {
            for (language in values()) {
                if (language.code == filter) {
                    return language
                }
            }
            return VIETNAM
        }
    }
}
