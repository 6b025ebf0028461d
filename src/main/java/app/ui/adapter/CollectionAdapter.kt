/*
 * Shows a collection as a grid or list whose first row is an add button and whose other rows are
 * book covers with titles. getItemViewType picks the row kind from the position alone,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder wires taps to the
 * CollectionClickListener. That listener must be set through setOnItemClickListener before any
 * tap. updateDatas swaps in a new list and redraws every row.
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

import xda.sanhe.ufriend.mvp.model.bean.Collection

class CollectionAdapter(private var datas: List<Collection>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes, 0 for the add row and 1 for book rows; onCreateViewHolder and
     * onBindViewHolder branch on these values.
     */
    private var headViewType: Int = 0
    private var listener: CollectionClickListener? = null
    private var bookViewType: Int = 1

    //返回条目类型,如果是第一个显示添加图,否则显示书籍图片
    override fun getItemViewType(position: Int): Int {
        // Only position 0 gets the head type, so the row count stays datas.size and book row p
        // shows datas[p]; with three items the add row sits at 0 and rows 1 and 2 show datas[1]
        // and datas[2].
        return if (position == 0) headViewType
        else bookViewType
    }

    //返回条目数量
    override fun getItemCount(): Int {
        // An empty list gives zero rows, so the add row is not shown either.
        return if (datas.isEmpty()) 0
        else datas.size
    }

    fun updateDatas(datas: List<Collection>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = this.getItemViewType(position)
        if (viewType == headViewType) {
            (holder as HeadViewHolder).getAddView().setOnClickListener {
                //点击添加按钮
                listener!!.onAddClick()
            }
        } else if (viewType == bookViewType) {
            (holder as BookViewHolder).bindData(datas[position])
            // The lambda captures position at bind time; because updateDatas redraws all rows,
            // each row's listener is rebuilt with its current index.
            holder.cover.setOnClickListener {
                listener!!.onItemClick(position)
            }
        }
    }

    //获取指定类型的ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headViewType) {
            //如果是第一个条目生成添加书籍的条目
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_head_add, parent, false)
            return HeadViewHolder(itemView)
        } else {
            //生成普通的书的类型
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false)
            return BookViewHolder(itemView)
        }
    }

    fun setOnItemClickListener(onItemClickListener: CollectionClickListener) {
        listener = onItemClickListener
    }


    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val addView: ImageView
        fun getAddView(): ImageView {
            return addView
        }

        init {
            addView = itemView.findViewById(R.id.iv_addbook)
        }
    }


    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cover: ImageView
        private val title: TextView

        init {
            title = itemView.findViewById(R.id.tv_item_text)
            cover = itemView.findViewById(R.id.iv_item_img)
        }

        /**
         * Glide loads the cover from bookimg into the ImageView, while the title is set straight
         * away.
         */
        fun bindData(data: Collection) {
            com.bumptech.glide.Glide.with(context).load(data.bookimg).into(cover)
            title.text = data.bookname
        }
    }

    interface CollectionClickListener {
        fun onItemClick(position: Int)//书籍点击事件
        fun onAddClick()
    }
}
