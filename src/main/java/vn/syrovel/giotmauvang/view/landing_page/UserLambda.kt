package vn.syrovel.giotmauvang.view.landing_page

import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

/**
 * Initializer of the `user` property of [LandingPageFragmentVer2]:
 * decodes the cached user info, or null if the cache can't be read.
 */
@Suppress("InvalidPackageDeclaration")
internal object UserLambda : () -> User? {
    override fun invoke(): User? {
        return try {
            // Only CacheException is handled; any other exception thrown here propagates to the
            // caller.
            JSON.decode(
                DataAccess.get("userInfo").toString(),
                User::class.java
            )
        } catch (e: BaseException.CacheException) {
            // A cache failure is logged and falls back to a null user.
            LogCat.e(e.message)
            null
        }
    }
}
