/*
 * Maps the integer codes 1 to 3 onto enum constants by linear search.
 */
package vn.syrovel.giotmauvang.model

enum class TypeId(val type: Int) {
    ID(1),
    CITIZEN(2),
    PASSPORT(3);

    companion object {
        fun find(type: Int): TypeId {
            TypeId.values().forEach {
                if (it.type == type) return it
            }
            // Any other code, such as 7, yields ID.
            return ID
        }
    }
}
