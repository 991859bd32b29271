/*
 * Maps the integer search codes 1 to 4 onto enum constants.
 */
package vn.syrovel.giotmauvang.model

enum class TypeSearch(val type: Int) {
    ID(1), PHONE(2), DOB(3), EMAIL(4);

    companion object {
        fun find(type: Int): TypeSearch {
            TypeSearch.values().forEach {
                if (it.type == type) return it
            }
            // Codes outside 1 to 4 default to ID, the same result as code 1.
            return ID
        }
    }
}
