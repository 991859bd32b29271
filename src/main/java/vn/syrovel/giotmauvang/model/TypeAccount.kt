/*
 * Maps the integer account codes 1 to 3 onto enum constants.
 */
package vn.syrovel.giotmauvang.model

enum class TypeAccount(val type: Int) {

    NEWACCOUNT(1),
    INFORMATION(2),
    FULLINFO(3);

    companion object {
        fun find(type: Int): TypeAccount {
            TypeAccount.values().forEach {
                if (it.type == type) return it
            }
            // Any unmatched code, such as 0 or 4, falls back to NEWACCOUNT.
            return NEWACCOUNT
        }
    }
}
