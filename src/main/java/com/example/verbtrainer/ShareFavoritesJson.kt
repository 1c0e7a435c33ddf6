package com.example.verbtrainer

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Shares the favourites [json] as a file: written to `cacheDir/share/jcore_favorites.json` and
 * handed to the share sheet through the app's FileProvider, so the receiver (mail, a drive, a
 * messenger) keeps a file that the favourites import reads back.
 */
suspend fun shareFavoritesJson(context: Context, json: String) {
    val file = withContext(Dispatchers.IO) {
        File(File(context.cacheDir, "share").apply { mkdirs() }, FavoritesBackup.FILE_NAME).apply { writeText(json) }
    }
    val uri = FileProvider.getUriForFile(context, "com.example.verbtrainer.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/json"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, null))
}
