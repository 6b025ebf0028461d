/*
 * Lists videos as cover-and-title rows from Learn items and can switch every row into a delete
 * mode. In normal mode a cover tap calls onItemClick. In delete mode the delete icon appears and
 * calls onDeleteClick instead. setDatas and setDeleteMode each redraw all rows, so visible rows
 * pick up the new list or mode at once.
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

import xda.sanhe.ufriend.mvp.model.bean.Learn

class OtherVideoAdapter(private var datas: List<Learn>, private val context: Context) : RecyclerView.Adapter<OtherVideoAdapter.OtherVideoViewHolder>() {
    var onItemClickListener: OtherVideoClickListener? = null
    /**
     * When true, each row shows a delete button that reports onDeleteClick, and the cover tap is
     * unbound on that pass.
     */
    private var deleteMode: Boolean = false


    override fun getItemCount(): Int {
        return if (datas.isEmpty()) 0
        else datas.size
    }

    override fun onBindViewHolder(holder: OtherVideoViewHolder, position: Int) {
        // Cover and title come from classimg and classname.
        com.bumptech.glide.Glide.with(context).load(datas[position].classimg).into(holder.coverView)
        holder.titleView.text = datas[position].classname
        if (deleteMode) {
            holder.deleteView.visibility = View.VISIBLE
            // Clearing the cover listener keeps a reused row from still calling onItemClick while
            // deleting.
            holder.coverView.setOnClickListener(null)
            holder.deleteView.setOnClickListener {
                onItemClickListener!!.onDeleteClick(position)
            }
        } else {
            // The delete listener from an earlier bind may remain, but a GONE view cannot be
            // tapped.
            holder.deleteView.visibility = View.GONE
            holder.coverView.setOnClickListener { onItemClickListener!!.onItemClick(position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherVideoViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_other_video, parent, false)
        return OtherVideoViewHolder(itemView)
    }

    /**
     * The new list replaces the old one outright, so positions given to the listener refer to it
     * afterwards.
     */
    fun setDatas(datas: ArrayList<Learn>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    fun setDeleteMode(deleteMode: Boolean) {
        this.deleteMode = deleteMode
        notifyDataSetChanged()
    }

    class OtherVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val coverView:ImageView = itemView.findViewById(R.id.iv_item_img)
        val titleView : TextView = itemView.findViewById(R.id.tv_item_text)
        val deleteView:ImageView = itemView.findViewById(R.id.iv_item_delete)

    }

    interface OtherVideoClickListener {
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
