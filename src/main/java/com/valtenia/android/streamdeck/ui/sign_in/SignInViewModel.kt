/*
 * Turns an Apple sign-in result into a LiveData of SignInResult and saves the signed-in user along
 * the way.
 */
package com.valtenia.android.streamdeck.ui.sign_in

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.DeviceRepository
import unnamed.SignInResult
import unnamed.SignInWithAppleResult
import unnamed.logInWithApple

class SignInViewModel(
    private val deviceRepo: DeviceRepository,
) : BaseViewModel() {

    fun getSignInResult(signInWithAppleResult: SignInWithAppleResult): LiveData<SignInResult> {
        // The map runs on each emission while observed, splitting a pair into user and result, and
        // it saves the user before passing the result on.
        return signInWithAppleResult.logInWithApple().map { (user, result) ->
            deviceRepo.saveUser(user)

            result
        }
    }
}
