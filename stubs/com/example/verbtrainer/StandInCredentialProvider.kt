/*
 * Stand-in for the Google sign-in service (the Play services credential provider that
 * CredentialManager asks for a Google ID token), at the narrowest seam: the credential request.
 * CredentialManager finds it as any provider library is found, through the
 * `androidx.credentials.CREDENTIAL_PROVIDER_KEY` meta-data in AndroidManifest.xml; GoogleAuthHelper
 * runs unchanged. It answers a GetGoogleIdOption with the account it holds ([account]; null = the
 * user dismissed the picker) and an ID token made by StandInServer.mintIdToken, which the stand-in
 * server's /api/auth/google accepts while the token is unexpired.
 */
package com.example.verbtrainer

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class StandInCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    /** A Google account on the device: its stable id, e-mail, name and photo. */
    data class Account(val sub: String, val email: String, val name: String, val photoUrl: String = "")

    companion object {
        /** The account the picker returns; null = the user closes the picker. */
        @Volatile
        var account: Account? = Account("100000000000000000001", "learner@example.com", "Learner")

        /** Lifetime of the ID tokens handed out, in seconds (negative = already expired). */
        @Volatile
        var tokenLifetimeSeconds: Long = 3600
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val a = account
        executor.execute {
            when {
                option == null -> callback.onError(NoCredentialException("no Google ID option in the request"))
                a == null -> callback.onError(GetCredentialCancellationException("picker closed"))
                else -> {
                    val token = StandInServer.mintIdToken(
                        a.sub, a.email, a.name, System.currentTimeMillis() / 1000 + tokenLifetimeSeconds,
                    )
                    val photo = a.photoUrl.takeIf { it.isNotEmpty() }?.let(android.net.Uri::parse)
                    callback.onResult(
                        GetCredentialResponse(GoogleIdTokenCredential(a.email, token, a.name, null, null, photo, null))
                    )
                }
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("stand-in only signs in")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
