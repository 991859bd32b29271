/*
 * Dagger singleton component built from an ApiClientModule handed to its builder; inject fills a
 * RetrofitService's injectable members from that module's bindings.
 */
package vn.syrovel.giotmauvang.dj.component

import dagger.Component

import javax.inject.Singleton

import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiClientModule
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService

@Singleton
@Component(modules = [ApiClientModule::class])
interface ApplicationComponent {
    fun inject(retrofitService: RetrofitService)

    @Component.Builder
    interface Builder {
        fun networkModule(networkModule: ApiClientModule): Builder
        fun build(): ApplicationComponent
    }
}
