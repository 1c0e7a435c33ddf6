/*
 * Runs a Google sign-in through the Credential Manager and turns the result into an ID token,
 * display name and photo URL. signIn builds a Google ID option, wraps it in a credential request,
 * asks the manager for a credential and accepts only a Google ID token credential. Every other
 * outcome, including a blank client ID or any thrown exception, gives null.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

object GoogleAuthHelper {
    data class GoogleSignInData(
        val idToken: String,
        val displayName: String,
        val photoUrl: String
    )

    suspend fun signIn(context: Context): GoogleSignInData? {
        /**
         * With no web client ID configured, no credential request is made at all.
         */
        if (BuildConfig.GOOGLE_WEB_CLIENT_ID.isBlank()) return null
        
        return try {
            // Offers any Google account on the device, not only ones already authorized, and never
            // picks an account without the user.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
                .setAutoSelectEnabled(false)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            val credentialManager = CredentialManager.create(context)
            val result = credentialManager.getCredential(
                context = context,
                request = request
            )
            val credential = result.credential
            if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                // A missing name or picture becomes an empty string, so both fields are never
                // null.
                GoogleSignInData(
                    idToken = googleIdTokenCredential.idToken,
                    displayName = googleIdTokenCredential.displayName ?: "",
                    photoUrl = googleIdTokenCredential.profilePictureUri?.toString() ?: ""
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
