/*
 * Lists history entries as cover-and-title rows taken from a fixed list of Learn items. Each bind
 * loads bookimg with Glide, sets bookname, and sends a cover tap to onItemClickListener with the
 * row's index. That listener must be assigned before a tap, as it is read with !!.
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

import xda.sanhe.ufriend.mvp.model.bean.Learn

/**
 * The list is held as val with no update method, so new data needs a new adapter.
 */
class HistoryBookAdapter(private val datas: List<Learn>, private val context: Context) : RecyclerView.Adapter<HistoryBookAdapter.HistoryBookViewHolder>() {
    var onItemClickListener: HistoryBookClickListener? = null


    override fun getItemCount(): Int {
        return if (datas.isEmpty()) 0
        else datas.size
    }


    override fun onBindViewHolder(holder: HistoryBookViewHolder, position: Int) {
        com.bumptech.glide.Glide.with(context).load(datas[position].bookimg).into(holder.coverView)
        holder.titleView.text = datas[position].bookname
        // The captured position is the index at bind time, which matches datas because the list
        // never changes.
        holder.coverView.setOnClickListener { onItemClickListener!!.onItemClick(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryBookViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_classhistory_book, parent, false)
        return HistoryBookViewHolder(itemView)
    }

    class HistoryBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView
        val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.tv_item_text)
            coverView = itemView.findViewById(R.id.iv_item_img)
        }
    }

    interface HistoryBookClickListener {
        fun onItemClick(position: Int)
    }

}
