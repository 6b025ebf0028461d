/*
 * Lists VideoResult items by name, highlights one selected row, and marks the first row as free
 * when the stored vip type is 0. selectedPosition starts at 0 and changes only through
 * setSelectedPosition, which redraws every row; setItems replaces the list and redraws the same
 * way. A tap only passes the row's position to the optional listener and does not move the
 * highlight itself. To show the new choice, the caller has to call setSelectedPosition.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.PreferenceUtils
import com.qi.minshi.R
import xda.sanhe.ufriend.mvp.model.bean.VideoResult

class PlayClassAdapter(private var items: List<VideoResult>, private val context: Context) :
    RecyclerView.Adapter<PlayClassAdapter.PlayClassViewHolder>() {
    private var clickListener: PlayClassClickListener? = null
    private var selectedPosition : Int = 0
    /**
     * Read once, when the adapter is created, so a later change to the preference shows only in a
     * new adapter. The stored value must be an Int or reading it throws.
     */
    private val vipType = PreferenceUtils.getPreference(context, "viptype", 0)

    fun getClickListener(): PlayClassClickListener? {
        return clickListener
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 0
    }

    fun setOnItemClickListener(listener: PlayClassClickListener?) {
        this.clickListener = listener
    }

    /**
     * Each branch sets both the background and the badge visibility, because a recycled holder
     * keeps whatever an earlier row set. For example, with selectedPosition 2, row 2 gets the
     * selected color and rows 0, 1 and 3 get the default color, while row 0 shows the free label
     * only if vipType is 0.
     */
    override fun onBindViewHolder(holder: PlayClassViewHolder, position: Int) {
        holder.getTitleView().text = items[position].name
        if(position == selectedPosition) {
            holder.getItemLayout().setBackgroundColor(Color.parseColor("#87CEFA"))
        } else{
            holder.getItemLayout().setBackgroundColor(Color.parseColor("#f2f2f2"))
        }
        if(position == 0 && vipType == 0) {
            holder.getFreeView().visibility = View.VISIBLE
        }else {
            holder.getFreeView().visibility = View.GONE
        }
        // When no listener is set, the tap does nothing.
        holder.getItemLayout().setOnClickListener {
            this.getClickListener()?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayClassViewHolder {
        val contentView = LayoutInflater.from(context).inflate(R.layout.item_play_class, parent, false)
        return PlayClassViewHolder(contentView)
    }

    class PlayClassViewHolder : RecyclerView.ViewHolder {
        private val titleView : TextView
        private val freeView : TextView
        private val itemLayout : LinearLayout

        constructor(itemView: View) : super(itemView) {
            this.titleView = itemView.findViewById(R.id.tv_item_text)
            this.itemLayout = itemView.findViewById(R.id.ll_item)
            this.freeView = itemView.findViewById(R.id.tv_free)
        }
        fun getFreeView(): TextView {
            return freeView
        }
        fun getTitleView(): TextView {
            return titleView
        }
        fun getItemLayout(): LinearLayout {
            return itemLayout
        }
    }

    interface PlayClassClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Redrawing every row lets both the old and the new selected rows change color. A position
     * outside the list leaves no row highlighted.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
    fun setItems(datas: List<VideoResult>) {
        this.items = datas
        notifyDataSetChanged()
    }
}
