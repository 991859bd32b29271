package vn.syrovel.giotmauvang.custom

/**
 * The editor a CustomInputField shows, by its fieldType attribute (1 when absent).
 */
enum class FieldType(val type: Int) {
    IDENTIFY(1), GENDER(2), BLOODTYPE(3), BIRTHDAY(4)
}
