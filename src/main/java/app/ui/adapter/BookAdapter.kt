/*
 * Shows a list of books in a RecyclerView, one row per ResultX with its name and a cover loaded
 * through Glide. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. A tap on
 * a cover passes that row's position to the listener set through setOnItemClickListener. setBooks
 * swaps the whole list and redraws every row.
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
import xda.sanhe.ufriend.mvp.model.bean.ResultX

class BookAdapter(private var books: List<ResultX>, private val context: Context) :
    RecyclerView.Adapter<BookAdapter.BookViewHolder>() {
    private var clickListener: BookClickListener? = null

    fun getClickListener(): BookClickListener? {
        return clickListener
    }

    override fun getItemCount(): Int {
        return if (books.size > 0) books.size else 0
    }

    fun setOnItemClickListener(listener: BookClickListener?) {
        this.clickListener = listener
    }

    /**
     * Glide shows the placeholder drawable in the holder's cover view until the image from shu_img
     * has loaded, so a reused row does not keep showing the previous book's cover.
     */
    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {

        // load the cover image with a placeholder
        val imageRequest = com.bumptech.glide.Glide.with(context).load(books[position].shu_img)
        imageRequest.placeholder(R.drawable.img_book_defulat)
        imageRequest.into(holder.getCoverView())

        holder.getNameView().text = books[position].name
        // The position is fixed when the row is bound. A listener must be set before any cover is
        // tapped, because the non-null assertion throws when it is null.
        holder.getCoverView().setOnClickListener {
            this.getClickListener()!!.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val contentView = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false)
        return BookViewHolder(contentView)
    }
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear on the next redraw.
     */
    fun setBooks(datas: ArrayList<ResultX>) {
        this.books = datas
        notifyDataSetChanged()
    }
    class BookViewHolder : RecyclerView.ViewHolder {
        private val coverView : ImageView
        private val titleView : TextView

        constructor(itemView: View) : super(itemView) {
            this.titleView = itemView.findViewById(R.id.tv_item_text)
            this.coverView = itemView.findViewById(R.id.iv_item_img)
        }
        fun getCoverView(): ImageView {
            return coverView
        }
        fun getNameView(): TextView {
            return titleView
        }
    }

    interface BookClickListener {
        fun onItemClick(position: Int)
    }
}
