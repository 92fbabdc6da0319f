// Stand-in for florent37's runtime-permission (Kotlin): asks through the platform's permission request and calls back.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.askPermission(vararg permissions: String, acceptedBlock: () -> Unit): KotlinRuntimePermission =
    KotlinRuntimePermission(this, permissions.toList()).onAccepted(acceptedBlock).also { it.ask() }

class KotlinRuntimePermission(private val fragment: Fragment, private val permissions: List<String>) {
    private val accepted = mutableListOf<() -> Unit>()
    private val declined = mutableListOf<() -> Unit>()

    fun onAccepted(block: () -> Unit) = apply { accepted.add(block) }

    fun onDeclined(block: () -> Unit) = apply { declined.add(block) }

    fun ask() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onResult(true)
            return
        }
        val request = PermissionRequestFragment()
        request.permissionRequest = this
        fragment.childFragmentManager.beginTransaction().add(request, PermissionRequestFragment.TAG).commitNow()
        request.requestPermissions(missing.toTypedArray(), PermissionRequestFragment.REQUEST_CODE)
    }

    /**
     * The blocks run with no argument, where the library passes them a result that tells denied
     * from forever-denied permissions.
     */
    internal fun onResult(granted: Boolean) = (if (granted) accepted else declined).forEach { it() }
}

/**
 * Headless fragment that receives the platform's answer.
 */
class PermissionRequestFragment : Fragment() {
    internal var permissionRequest: KotlinRuntimePermission? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = permissionRequest ?: return
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        request.onResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    internal companion object {
        const val TAG = "runtime-permission"
        const val REQUEST_CODE = 42
    }
}
