package com.example.verbtrainer

import com.google.android.gms.tasks.OnSuccessListener

// Обёртка функции в OnSuccessListener для задач Google Play services.
private class PhotoOcrSuccessListener(private val function: (Any?) -> Unit) : OnSuccessListener<Any?> {
    /**
     * The result is passed on unchanged and untyped.
     */
    override fun onSuccess(result: Any?) = function(result)
}
