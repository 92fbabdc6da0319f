// Stand-in for CameraX's camera view (the camera is a device): shows the picture the stand-in camera sees.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.CameraPicture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val frame = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    /**
     * Shows the camera's picture until [lifecycleOwner] is destroyed.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        // Shows a still picture read once, where CameraX's CameraView shows a live preview.
        frame.setImageBitmap(CameraPicture.bitmap())
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) frame.setImageDrawable(null)
        })
    }
}
