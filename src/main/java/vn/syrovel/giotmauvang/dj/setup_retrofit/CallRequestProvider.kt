/*
 * A Dagger module giving one shared RetrofitService per component.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object CallRequestProvider {
    @Provides
    @Singleton
    @JvmStatic
    fun getRetroService(): RetrofitService = RetrofitService()
}
