package vn.syrovel.giotmauvang.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

object DocumentHelper {
    /**
     * A file path for uri: its own path for a file uri; for a content uri, a copy of the content
     * in the cache folder, named by the provider's display name (or by the last path segment and
     * the type's extension).
     */
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path.orEmpty()
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: "${uri.lastPathSegment}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))}"
        val file = File(context.cacheDir, File(name).name)
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
