/*
 * Exposes the stored signed-in user and turns Apple credentials into a LiveData of SignInResult,
 * saving the user from each login result.
 */
package com.valtenia.android.streamdeck.ui.settings.transfer_subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.RepositoryLiveData
import unnamed.SignInResult
import unnamed.SignInWithAppleResult
import unnamed.SubscriptionRepository
import unnamed.logInWithApple

class TransferSubscriptionViewModel(
    private val deviceRepo: SubscriptionRepository,
): BaseViewModel() {

    /**
     * The LiveData is fetched once at construction, so every getSignedIn call returns the same
     * instance.
     */
    private val signedInUser: RepositoryLiveData<String> = deviceRepo.getSignedInUser()
    fun getSignedIn(): RepositoryLiveData<String> {
        return signedInUser
    }

    fun signInWithApple(signInWithAppleResult: SignInWithAppleResult): LiveData<SignInResult> = Transformations.map(
        signInWithAppleResult.logInWithApple()
    ) { mapSignInResult(it) }

    /**
     * This runs on each emission of the mapped LiveData while it is observed. It stores the first
     * value even when the second is a failure.
     */
    private fun mapSignInResult(loginResult: Pair<String, SignInResult>): SignInResult {
        deviceRepo.setSignedInUser(loginResult.first)

        return loginResult.second
    }
}
