package vn.syrovel.giotmauvang.base

import android.content.Context
import java.util.Locale
import vn.syrovel.giotmauvang.util.SharedPreferencesManager

/**
 * The app language the user chose (a Language code, "vi" or "en"), kept in the app's
 * SharedPreferences. Until a choice is made it reads as Vietnamese, like Language.find.
 */
object LocaleHelper {
    private const val LANGUAGE = "LANGUAGE"

    /**
     * Null until setLocale has stored a choice.
     */
    fun getLanguage(context: Context): String? =
        context.getSharedPreferences(SharedPreferencesManager.PREF_NAME, Context.MODE_PRIVATE)
            .getString(LANGUAGE, null)

    fun isVietnamese(context: Context): Boolean =
        Language.find(getLanguage(context).orEmpty()) == Language.VIETNAM

    /**
     * Stores the choice and applies it to the default locale and to the configuration of context's
     * resources and the application's.
     */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, language: String) {
        context.getSharedPreferences(SharedPreferencesManager.PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(LANGUAGE, language).apply()
        val locale = Locale(language)
        Locale.setDefault(locale)
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}
