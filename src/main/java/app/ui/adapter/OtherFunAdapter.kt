/*
 * Shows a strip of feature buttons, each an icon with a caption, taken from parallel icons and
 * texts lists. onCreateViewHolder sizes every cell from the parent's current size. A tap on an
 * icon reports its index to onItemClickListener. updateData swaps both lists and redraws.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qi.minshi.R

import java.util.ArrayList

class OtherFunAdapter(private var icons: ArrayList<Int>, private var texts: ArrayList<String>, private val context: Context?) : RecyclerView.Adapter<OtherFunAdapter.OtherFunViewHolder>() {
    var onItemClickListener: OtherFunClickListener? = null


    override fun getItemCount(): Int {
        // The row count follows icons, so texts must have at least as many entries.
        return if (icons.isEmpty()) 0
        else icons.size
    }

    override fun onBindViewHolder(holder: OtherFunViewHolder, position: Int) {
        // The icon is set as the background, not the image source.
        holder.iconView.setBackgroundResource(icons[position])
        holder.textView.text = texts[position]
        holder.iconView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherFunViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_otherfun, parent, false)
        val holder = OtherFunViewHolder(itemView)
        val width = parent.width
        val height = parent.height
        val layoutParams = holder.itemView.layoutParams
        // Each cell takes a third of the parent's width and all of its height; a 900 px wide
        // parent gives 300 px cells, so three cells fill one screen.
        layoutParams.width = width / 3
        layoutParams.height = height
        return holder
    }

    /**
     * Both lists are replaced together so the icon and text at each index stay paired.
     */
    fun updateData(imglist: ArrayList<Int>, textlist: ArrayList<String>) {
        icons = imglist
        texts = textlist
        notifyDataSetChanged()
    }

    class OtherFunViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val iconView : ImageView = itemView.findViewById(R.id.iv_item)
        val textView : TextView = itemView.findViewById(R.id.tv_item)

    }

    interface OtherFunClickListener {
        fun onItemClick(position: Int)
    }
}
