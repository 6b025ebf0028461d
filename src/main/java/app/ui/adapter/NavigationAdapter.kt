/*
 * Draws a row of navigation icons in which one position is marked selected. normalIcons and
 * pressedIcons are parallel lists of drawable resource ids. The selected index shows its pressed
 * icon and every other index shows its normal icon. A tap first moves the selection and redraws
 * all rows, then reports the index to onItemClickListener.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.qi.minshi.R

import java.util.ArrayList

class NavigationAdapter(private val normalIcons: ArrayList<Int>, private val pressedIcons: ArrayList<Int>, private val context: Context) : RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder>() {
    var onItemClickListener: NavigationClickListener? = null
    /**
     * Starts at 0, so the first icon shows as pressed before any tap.
     */
    private var selectedPosition: Int = 0


    override fun getItemCount(): Int {
        // The count comes from normalIcons alone, so pressedIcons needs at least as many entries
        // or binding throws.
        return if (normalIcons.isEmpty()) 0
        else normalIcons.size
    }

    override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
        if (selectedPosition == position)
            holder.iconView.setImageResource(pressedIcons[position])
        else
            holder.iconView.setImageResource(normalIcons[position])
        holder.iconView.setOnClickListener {
            // The selection is updated before the listener runs, so the listener sees the new
            // highlight state.
            selectPosition(position)
            onItemClickListener!!.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false)
        return NavigationViewHolder(itemView)
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        // A full redraw is needed so the old selected row goes back to its normal icon.
        notifyDataSetChanged()
    }

    class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_item)

    }

    interface NavigationClickListener {
        fun onItemClick(position: Int)
    }
}
