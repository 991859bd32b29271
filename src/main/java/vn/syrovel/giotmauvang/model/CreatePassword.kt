package vn.syrovel.giotmauvang.model

/**
 * Thông tin khởi tạo mật khẩu người dùng.
 */
class CreatePassword (
    val refKey: String,     // Mã tham chiếu
    val password: String    // Mật khẩu người dùng khởi tạo
)
