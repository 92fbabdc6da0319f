/*
 * Shows connected devices in a RecyclerView, each row with its name and an image that is visible
 * only on the row whose id equals selectedId. setDevices replaces the whole list, and both
 * setDevices and selectedId redraw every row. Tapping a row passes that row's device to the
 * constructor's callback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo

class DeviceListAdapter(
    private val onDeviceClicked: (ConnectedDeviceInfo) -> Unit
) : RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    private val devices = ArrayList<ConnectedDeviceInfo>()
    /**
     * Empty by default, so no row is marked until an id is set.
     */
    var selectedId: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Copies the items into the adapter's own list, so later changes to newList show only after
     * the next call.
     */
    fun setDevices(newList: List<ConnectedDeviceInfo>) {
        devices.clear()
        devices.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // Skips binding for a position past the end of the list instead of throwing.
        if (devices.size > position) {
            val info = devices[position]
            holder.bind(info)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val holderLayout = layoutInflater.inflate(R.layout.stream_device_info, parent, false)
        return DeviceViewHolder(holderLayout)
    }

    override fun getItemCount(): Int = devices.size

    inner class DeviceViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        fun bind(item: ConnectedDeviceInfo) {
            itemView.findViewById<TextView>(R.id.tvDeviceName).text = item.name
            // Set again on every bind, so a recycled row reports the device it shows now.
            itemView.setOnClickListener { onItemClick(this@DeviceListAdapter, item, it) }
            val imageView = itemView.findViewById<ImageView>(R.id.ivConnected)
            imageView.isVisible = item.id == selectedId
        }

        private fun onItemClick(
            clickedAdapter: DeviceListAdapter,
            item: ConnectedDeviceInfo,
            view: View
        ) {
            clickedAdapter.onDeviceClicked.invoke(item)
        }
    }
}
