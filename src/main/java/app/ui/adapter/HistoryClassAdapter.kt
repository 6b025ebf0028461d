/*
 * Lists history entries as single text rows showing each Learn item's classname. A tap on the text
 * reports the row's index to onItemClickListener, which must be assigned before any tap. The list
 * is fixed for the adapter's lifetime.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qi.minshi.R

import xda.sanhe.ufriend.mvp.model.bean.Learn

class HistoryClassAdapter(private val datas: List<Learn>, private val context: Context) : RecyclerView.Adapter<HistoryClassAdapter.HistoryClassViewHolder>() {
    var onItemClickListener: HistoryClassClickListener? = null


    override fun getItemCount(): Int {
        return if (datas.isEmpty()) 0
        else datas.size
    }

    override fun onBindViewHolder(holder: HistoryClassViewHolder, position: Int) {

        holder.titleView.text = datas[position].classname
        // Only the title view is clickable; there is no cover in this row layout.
        holder.titleView.setOnClickListener { onItemClickListener!!.onItemClick(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryClassViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_classhistory_class, parent, false)
        return HistoryClassViewHolder(itemView)
    }

    class HistoryClassViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val titleView : TextView = itemView.findViewById(R.id.tv_item_text)

    }

    interface HistoryClassClickListener {
        fun onItemClick(position: Int)
    }
}
