/*
 * Reacts to every broadcast it receives by setting the shared flag KeepAwake.screenWasOff to true,
 * without reading the context or intent.
 */
package com.example.verbtrainer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenOffReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        KeepAwake.screenWasOff = true
    }
}
