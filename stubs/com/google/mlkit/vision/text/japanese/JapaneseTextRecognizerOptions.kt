// Stand-in for com.google.mlkit:text-recognition-japanese, which the package registry does not serve:
// the options class PhotoOcr builds. Its recognizer is the stand-in in TextRecognition.kt beside it.
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.util.concurrent.Executor

class JapaneseTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    class Builder {
        fun build() = JapaneseTextRecognizerOptions()
    }

    override fun getLoggingEventId() = 0
    override fun getLoggingLanguageOption() = TextRecognizerOptionsInterface.LATIN_AND_JAPANESE
    override fun getConfigLabel() = "ja"
    override fun getLanguageHint() = "ja"
    override fun getLoggingLibraryName() = "text-recognition-japanese"
    override fun getLoggingLibraryNameForOptionalModule() = "text-recognition-japanese"
    override fun getModuleId() = "jpn"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient() = false
}
