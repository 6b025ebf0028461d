/*
 * Shows Data names as a row of titles, drawing the selected one in the color given to the
 * constructor and the rest in white. selectedPosition starts at 0 and changes only through
 * setSelectedPosition. A tap only reports its position to the listener, so the caller decides
 * whether to select that title. setDatas replaces the list and redraws every row.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qi.minshi.R
import com.qi.wyt.mingshi.bean.Data

/**
 * color is parsed with Color.parseColor every time the selected row is bound, so it must be a
 * string that method accepts, or that bind throws.
 */
class TitleAdapter(private var datas: ArrayList<Data>, private val context: Context, private val color: String) :
    RecyclerView.Adapter<TitleAdapter.TitleViewHolder>() {
    private var clickListener: TitleClickListener? = null
    private var selectedPosition : Int = 0

    fun getClickListener(): TitleClickListener? {
        return clickListener
    }

    override fun getItemCount(): Int {
        return if (datas.size > 0) datas.size else 0
    }

    fun setOnItemClickListener(listener: TitleClickListener?) {
        this.clickListener = listener
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.getNameView().text = datas[position].name
        // Both branches set the text color, because a recycled holder keeps the color of the row
        // it showed before.
        if(position == selectedPosition) {
            holder.getNameView().setTextColor(Color.parseColor(color))
        } else{
            holder.getNameView().setTextColor(Color.WHITE)
        }
        // A listener must be set before any title is tapped, because the non-null assertion throws
        // on null.
        holder.getNameView().setOnClickListener {
            this.getClickListener()!!.onTitleClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val contentView = LayoutInflater.from(context).inflate(R.layout.item_other_title, parent, false)
        return TitleViewHolder(contentView)
    }

    class TitleViewHolder : RecyclerView.ViewHolder {
        private val nameView : TextView

        constructor(itemView: View) : super(itemView){
            this.nameView = itemView.findViewById(R.id.tv_item_text)
        }

        fun getNameView(): TextView {
            return nameView
        }
    }

    interface TitleClickListener {
        fun onTitleClick(position: Int)
    }

    /**
     * Redrawing every row lets the old and the new selected titles both change color.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
    fun setDatas(datas: ArrayList<Data>) {
        this.datas = datas
        notifyDataSetChanged()
    }
}
