/*
 * Lists videos as cover-and-title rows and marks the first one as free for users whose stored VIP
 * type is 0. The VIP type is read from preferences when the adapter is built. Each bind loads the
 * cover with Glide, sets the name and shows or hides the free label. updateVideos swaps the list
 * and redraws all rows.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.util.PreferenceUtils

import com.qi.minshi.R

import java.util.ArrayList

import xda.sanhe.ufriend.mvp.model.bean.VideoResult

class VideoAdapter(private var videos: ArrayList<VideoResult>, private val context: Context) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    /**
     * A value of 0 is treated as a user without VIP, which turns on the free label on the first
     * row.
     */
    private var vipType: Int = 0
    var onItemClickListener: VideoClickListener? = null


    init {
        // Read once here, so a later change to the "viptype" preference is not seen by this
        // adapter. The stored value must be an Int, or reading it throws.
        vipType = PreferenceUtils.getPreference(context, "viptype", 0)
    }

    override fun getItemCount(): Int {
        return if (videos.isEmpty()) 0
        else videos.size
    }

    fun updateVideos(datas: ArrayList<VideoResult>) {
        // vipType is not read again here, so the free label keeps using the value taken at
        // construction.
        videos = datas
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        com.bumptech.glide.Glide.with(context).load(videos[position].img).into(holder.coverView)
        holder.titleView.text = videos[position].name

        // Both conditions are needed: with vipType 0 only position 0 shows the label; any other
        // vipType hides it on every row.
        if (position == 0 && vipType == 0) {
            holder.freeView.visibility = View.VISIBLE
        } else {
            holder.freeView.visibility = View.GONE
        }

        // onItemClickListener must be set before a tap, since it is read with !!.
        holder.coverView.setOnClickListener { onItemClickListener!!.onItemClick(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // Uses the same row layout as OtherVideoAdapter, reading its extra tv_free label.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_other_video, parent, false)
        return VideoViewHolder(itemView)
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val coverView:ImageView = itemView.findViewById(R.id.iv_item_img)
        val titleView : TextView = itemView.findViewById(R.id.tv_item_text)
        val freeView : TextView = itemView.findViewById(R.id.tv_free)

    }

    interface VideoClickListener {
        fun onItemClick(position: Int)
    }
}
