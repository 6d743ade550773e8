/*
 * Lists rating categories as section titles and selectable grade tags. Each item's type picks its
 * row: 0 inflates a title row, and any other value a grade tag row. A grade tap is resolved to the
 * current item at click time and passed to the constructor callback. The adapter never changes
 * selection itself, so callers submit a new list to show a change.
 */
package app.tagselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.DeviceUtils
import app.util.DarkModeUtils
import app.util.throttleClick
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.RatingCategoryBean

class TagGradeAdapter(
    private val onTagSelected: (RatingCategoryBean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by submitList; the initial empty list makes getItemCount zero.
     */
    private var items: List<RatingCategoryBean> = mutableListOf()

    fun submitList(newList: List<RatingCategoryBean>) {
        // An empty list is ignored, so the items already shown stay on screen and are not cleared.
        if (newList.isEmpty())return
        items = newList
        // Every row is rebound because the new list carries no diff against the old one.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The item's own type field is the view type, so onCreateViewHolder and onBindViewHolder both
     * branch on it.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val tvItemTitle = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_grade_select_title, parent, false)
            TitleViewHolder(tvItemTitle)

        } else {
            val tvGrade = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_grade_select, parent, false)
            val viewHolder = GradeViewHolder(tvGrade)
            // On tablets, tags are sized so six fit a row: a width of 2048px at density 2 gives
            // (2048 - 60 - 6 × 16) / 6 = 315px each.
            if (DeviceUtils.isPad(parent.context)){
                val totalWidth = parent.context.resources.displayMetrics.widthPixels
                val padding  = 30 * parent.context.resources.displayMetrics.density
                val divWidth  = 8 * parent.context.resources.displayMetrics.density
                val itemCount = 6f
                val itemWidth  = ((totalWidth - padding - divWidth * itemCount) / itemCount).toInt()
                tvGrade.layoutParams = tvGrade.layoutParams.apply {
                    width = itemWidth
                }
            }
            // The listener is attached once per holder, so it reads the position at click time
            // instead of capturing the item from creation time.
            tvGrade.throttleClick {
                val adapterPosition = viewHolder.bindingAdapterPosition
                // NO_POSITION occurs while the holder is detached or its item was removed, and
                // such clicks are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION){
                    onTagSelected.invoke(items[adapterPosition])
                }
            }
            viewHolder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val data = items[position]
        // Types other than 0 and 1 get a grade holder in onCreateViewHolder but are not bound
        // here.
        when (viewType){
            1 -> {
                (holder as GradeViewHolder).bind(data)
            }
            0 -> {
                (holder as TitleViewHolder).bindTitle(data.name)
            }
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_item_title)

        fun bindTitle(title: String) {
            tvTitle.text = title
        }
    }

    inner class GradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvGrade: TextView = itemView.findViewById(R.id.tv_grade)

        fun bind(item: RatingCategoryBean) {
            tvGrade.text = item.name

            // Both branches set the text color and the background, so a recycled holder never
            // keeps the previous item's selected look.
            if(item.select){
                // The selected text color differs between night and day modes; the selected
                // background is the same in both.
                if (DarkModeUtils.isNightModeActive(tvGrade.context)) {
                    tvGrade.setTextColor(tvGrade.resources.getColor(R.color.other_phone_login))
                } else {
                    tvGrade.setTextColor(tvGrade.resources.getColor(R.color.text_Blue1))
                }
                itemView.setBackgroundResource(R.drawable.bg_agent_task_tag_selected)
            }else{
                tvGrade.setTextColor(tvGrade.resources.getColor(R.color.engine_text))
                itemView.setBackgroundResource(R.drawable.bg_agent_task_tag_unselected)
            }
        }
    }
}
