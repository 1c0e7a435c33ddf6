/*
 * Reacts to every broadcast it receives by calling KeepAwake.resetTimer, without reading the
 * context or intent it is given.
 */
package com.example.verbtrainer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UserPresentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        KeepAwake.resetTimer()
    }
}
