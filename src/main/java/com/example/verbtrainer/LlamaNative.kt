/*
 * Declares JNI entry points; nativeInit returns a Long handle, which nativeGenerate,
 * nativeHasLora, nativeStats and nativeFree each take as their first argument.
 */
package com.example.verbtrainer

object LlamaNative {
    @JvmStatic external fun nativeInit(
        libDir: String, model: String, lora: String, draft: String,
        nCtx: Int, nThreads: Int, nThreadsBatch: Int,
    ): Long

    /**
     * Generated text streams back through cb.
     */
    @JvmStatic external fun nativeGenerate(
        h: Long, prompt: ByteArray, nPredict: Int,
        useLora: Boolean, useDraft: Boolean,
        cb: LlamaCallback, eog: IntArray,
    ): Int

    @JvmStatic external fun nativeHasLora(h: Long): Boolean

    @JvmStatic external fun nativeStats(h: Long): DoubleArray

    @JvmStatic external fun nativeFree(h: Long)
}
