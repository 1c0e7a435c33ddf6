package com.example.verbtrainer

import android.content.Context
import java.io.File

/**
 * The on-device translator model that is installed in [translatorModelDir]: the main GGUF file
 * that [LocalTranslator] loads, its optional adapter and the language directions ("ja-ru", …)
 * the adapter covers. [init] reads the folder; nothing is installed until a model is put there.
 */
object TranslatorModels {
    var installed: File? = null
        private set
    var adapter: File? = null
        private set
    var loraDirs: Set<String> = emptySet()
        private set

    fun init(ctx: Context) {
        val files = translatorModelDir(ctx).listFiles().orEmpty().filter { it.isFile && it.name.endsWith(".gguf") }
        installed = files.firstOrNull { !it.name.startsWith("adapter") }
        adapter = files.firstOrNull { it.name.startsWith("adapter") }
        // An adapter named adapter-ja-ru.gguf covers ja→ru; with no adapter no direction is covered.
        loraDirs = files.filter { it.name.startsWith("adapter-") }
            .map { it.name.removePrefix("adapter-").removeSuffix(".gguf") }.toSet()
    }
}
