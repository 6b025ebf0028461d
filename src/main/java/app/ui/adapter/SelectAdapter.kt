/*
 * Shows a single-choice list of titles, each with a checkbox. ids holds the id for the title at
 * the same index, and type is handed back unchanged on every tap. Checked states live in
 * checkedMap, keyed by position. initChecked must fill in every position that will be bound,
 * because binding reads each entry with a non-null assertion. A tap first checks that row through
 * setCheckedPosition, then reports the row's id, its title and the current type to the listener.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qi.minshi.R

class SelectAdapter(private var titles: ArrayList<String>, private var ids: ArrayList<Int>, private var type: Int, private val context: Context) :
    RecyclerView.Adapter<SelectAdapter.SelectViewHolder>() {
    private var clickListener: SelectClickListener? = null
    /**
     * Maps each position to its checked flag. If a bound position has no entry, onBindViewHolder
     * throws.
     */
    private var checkedMap = HashMap<Int, Boolean>()

    fun getType(): Int {
        return type
    }

    fun getIds(): ArrayList<Int> {
        return ids
    }

    fun getClickListener(): SelectClickListener? {
        return clickListener
    }

    fun getTitles(): ArrayList<String> {
        return titles
    }

    override fun getItemCount(): Int {
        return if (titles.size > 0) titles.size else 0
    }

    fun setOnItemClickListener(listener: SelectClickListener?) {
        this.clickListener = listener
    }

    /**
     * The row count comes from titles, and a tap reads ids at the same index, so ids must be at
     * least as long as titles.
     */
    override fun onBindViewHolder(holder: SelectViewHolder, position: Int) {
        holder.getTitleView().text = titles[position]
        holder.getCheckBox().isChecked = checkedMap[position]!!
        holder.getItemLayout().setOnClickListener {
            setCheckedPosition(position)
            // A listener must be set before any tap, because the assertion throws on null. The
            // checked state is updated first, so the tapped row is already checked when the
            // listener runs.
            getClickListener()!!.onItemClick(
                getIds()[position], getTitles()[position], getType()
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViewHolder {
        val contentView = LayoutInflater.from(context).inflate(R.layout.item_rv_select, parent, false)
        return SelectViewHolder(contentView)
    }

    class SelectViewHolder : RecyclerView.ViewHolder {

        private val titleView : TextView
        private val checkBox : CheckBox
        private val itemLayout : RelativeLayout

        constructor(itemView: View) : super(itemView) {
            this.titleView = itemView.findViewById(R.id.tv_item_text)
            this.itemLayout = itemView.findViewById(R.id.rl_item)
            this.checkBox = itemView.findViewById(R.id.cb_item)
        }
        fun getCheckBox(): CheckBox {
            return checkBox
        }
        fun getItemLayout(): RelativeLayout {
            return itemLayout
        }
        fun getTitleView(): TextView {
            return titleView
        }
    }

    interface SelectClickListener {
        fun onItemClick(id:Int, content: String, type: Int)
    }

    /**
     * Leaves checkedMap as it is, so initChecked has to cover the new positions before they are
     * bound.
     */
    fun setData(titles: ArrayList<String>, ids: ArrayList<Int>, type: Int) {
        this.type = type
        this.titles = titles
        this.ids = ids
        notifyDataSetChanged()
    }

    /**
     * @param lastPosition 0..lastPosition 的位置都置为未选中
     * @param position 当前选择的分类
     */
    fun initChecked(lastPosition: Int, position: Int) {
        if(checkedMap != null) {
            checkedMap.clear()
        } else {
            checkedMap = HashMap()
        }
        // For example, initChecked(4, 2) leaves keys 0 to 4 all false except 2, which is true. A
        // negative lastPosition still leaves one entry: the given position set to true.
        if(lastPosition >= 0) {
            for (i in 0..lastPosition) {//置为false
                checkedMap[i] = false
            }
        }
        checkedMap[position] = true//当前选择的分类置为true
    }

    /**
     * Sets every existing entry to false and then checks only the given position, so exactly one
     * row ends up checked. No keys are removed, so the positions filled by initChecked can still
     * be bound. For example, with entries 0 to 3 and 1 checked, choosing 3 leaves 0, 1 and 2 false
     * and 3 true.
     */
    fun setCheckedPosition(position: Int) {
         for (entry in checkedMap.entries) {
             entry.setValue(false)
         }
        checkedMap[position] = true
        notifyDataSetChanged()
    }
}
