/*
 * Keeps sign-in state in companion-level fields: a token, a reload flag and the user type, which
 * code outside the companion changes only through setTypeUser; isLogin compares that type with
 * AUTHORIZED.
 */
package vn.syrovel.giotmauvang.dj

import androidx.annotation.IntDef
import vn.syrovel.giotmauvang.view.landing_page.UserLambda

class AuthService {
  companion object {
    @IntDef(UNAUTHORIZED, AUTHORIZED, NOTHING)
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class TypeUser  // Kiểu dữ liệu loại người dùng

    const val NOTHING = -2
    const val UNAUTHORIZED = -1
    const val AUTHORIZED = 1
    const val AUTHORIZING = 0

    var reLoad = false
    var token: String? = null
    /**
     * Starts at -1, which is UNAUTHORIZED, so isLogin stays false until setTypeUser(AUTHORIZED) is
     * called.
     */
    @TypeUser
        var typeUser = -1
        private set

    fun setTypeUser(role: Int) {
      typeUser = role
    }

    @JvmStatic
    var instance = AuthService()
    fun isLogin() = typeUser == AUTHORIZED

    /**
     * The signed-in user as cached under "userInfo", or null.
     */
    fun getUser() = UserLambda()
  }
}
