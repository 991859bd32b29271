/*
 * Converts integer codes to enum constants, with UNKNOW as the catch-all.
 */
package vn.syrovel.giotmauvang.model

enum class TypeQuestion(val type: Int) {
    QUESTION(1),
    ANSWER(2),
    INPUT(3),
    UNKNOW(-1);

    companion object {
        fun find(type: Int): TypeQuestion {
            TypeQuestion.values().forEach {
                if (it.type == type) return it
            }
            // Unmatched codes return UNKNOW; passing -1 also matches UNKNOW inside the loop.
            return UNKNOW
        }
    }
}
