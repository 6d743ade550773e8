/*
 * Binds one search history result row. The title and the matched message text are highlighted by
 * turning their em-tagged parts into colored spans. The row also shows the avatar, time and
 * related-conversation count taken from the first message, plus an unread dot. Click listeners are
 * set once at creation and pass bindingAdapterPosition back to the adapter, which looks up the
 * item itself.
 */
package com.torrator.qingyan.history.search

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSearchHistoryResultBinding
import app.util.DarkModeUtils
import app.util.ModelIdMatcher
import app.util.hide
import app.util.throttleClick
import app.util.setVisible
import app.util.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.history.SearchHistoryMessage
import kotlin.text.RegexOption

internal class SearchHistoryResultHolder(
    private val binding: ItemSearchHistoryResultBinding,
    private val onItemLongClick: (Int) -> Unit,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Listeners are attached once per holder rather than per bind, so they report a position
     * instead of holding an item that would go stale when the view is recycled.
     */
    init {
        binding.root.setOnLongClickListener {
            onItemLongClick(bindingAdapterPosition)
            return@setOnLongClickListener true
        }

        binding.root.throttleClick {
            onItemClick(bindingAdapterPosition)
        }
    }

    fun bind(item: SearchHistoryItem.SearchResultItem) {
        val data = item.data
        val messageList = data.messages
        // The title color depends on whether dark mode is locked, and it is set on every bind so a
        // recycled view never keeps the previous color.
        if (DarkModeUtils.isDarkModeLocked()) {
            binding.titleText.setTextColor(binding.root.context.getColor(R.color.color_search_input_text))
        } else {
            binding.titleText.setTextColor(binding.root.context.getColor(R.color.text_b1))
        }

        binding.titleText.text = highlightKeyword(data.title, binding.root.context)
        if (messageList.isNotEmpty()) {
            val message = messageList.first()
            // The avatar is loaded only when the first message has a non-empty avatar and
            // ModelIdMatcher does not treat assistantId as legacy.
            if (!message.avatar.isNullOrEmpty() && !ModelIdMatcher.isLegacyModel(data.assistantId)) {
                binding.avatar.show()
                Glide.with(binding.root.context).load(message.avatar)
                    .transform(CircleCrop())
                    .into(binding.avatar)
            } else {
                binding.avatar.hide()
            }

            // A null result means neither the answer nor the prompt has a highlighted match, so
            // the content line is hidden even when the text exists.
            val text = getMatchedText(message)
            if (text == null) {
                binding.contentText.hide()
            } else {
                binding.contentText.show()
                binding.contentText.text = highlightKeyword(text, binding.root.context)
            }

            // A status of 1 shows the answering string in place of the message time.
            if (data.status == 1) {
                binding.timeText.text = binding.root.context.getString(R.string.answering)
            } else {
                binding.timeText.text = message.time
            }

            // The count excludes the first message; for example, three messages show two related
            // conversations.
            if (messageList.size > 1) {
                binding.relativeTipsText.show()
                binding.relativeTipsText.text =
                    binding.root.context.getString(
                        R.string.relative_conversation_num,
                        messageList.size - 1
                    )
            } else {
                binding.relativeTipsText.hide()
            }

        } else {
            // Clearing Glide stops an earlier request from filling this recycled avatar view after
            // it is hidden.
            Glide.with(binding.root.context).clear(binding.avatar)
            binding.avatar.hide()
            binding.contentText.hide()
            binding.timeText.text =
                if (data.status == 1) binding.root.context.getString(R.string.answering) else ""
            binding.relativeTipsText.hide()
        }
        // For is4o, any pending load is cleared first so it cannot overwrite the fixed flag
        // drawable. This block runs last, so it overrides both branches above.
        if (data.is4o) {
            Glide.with(binding.root.context).clear(binding.avatar)
            binding.avatar.setImageDrawable(
                ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.icon_history_4o_flag
                )
            )
            binding.avatar.show()
        }
        // The dot is shown only when metaData is present and subscribeIsRead is false; null
        // metaData hides it.
        binding.unreadDot.setVisible(data.metaData?.subscribeIsRead == false)
    }

    /**
     * Uses the same case-insensitive em pattern as highlightKeyword, so any text this accepts will
     * get at least one highlight span.
     */
    private fun hasHighlight(text: String): Boolean {
        val regex = """(?i)<em\b[^>]*>(.*?)</em>""".toRegex(RegexOption.DOT_MATCHES_ALL)

        return regex.findAll(text).toList().isNotEmpty()
    }


    /**
     * Builds styled text by copying the text between em matches and coloring each tag's inner
     * text. For example, "a<em>b</em>c" matches range 1..10, appends "a", colors "b", moves
     * currentIndex to 11 and then appends "c". Other markup outside em tags is copied as is.
     */
    private fun highlightKeyword(htmlText: String, context: Context): SpannableStringBuilder {
        // Each run of carriage returns and line feeds becomes one space, so "x\r\n\ny" becomes "x
        // y".
        val cleanedHtml = htmlText.replace("[\\r\\n]+".toRegex(), " ")
        val spannable = SpannableStringBuilder()
        val regex = """(?i)<em\b[^>]*>(.*?)</em>""".toRegex(RegexOption.DOT_MATCHES_ALL)

        var currentIndex = 0
        val highlightColor = context.getColor(R.color.text_blue1)

        regex.findAll(cleanedHtml).forEach { matchResult ->
            val start = matchResult.range.first
            val end = matchResult.range.last

            if (start > currentIndex) {
                val beforeText = cleanedHtml.substring(currentIndex, start)
                spannable.append(beforeText)
            }

            // An empty tag such as "<em></em>" adds no text, and the span check below then skips
            // it.
            val keyword = matchResult.groupValues.getOrNull(1) ?: ""
            val spanStart = spannable.length
            spannable.append(keyword)
            val spanEnd = spannable.length

            if (spanEnd > spanStart) {
                spannable.setSpan(
                    ForegroundColorSpan(highlightColor),
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // range.last is inclusive, so adding one resumes just past the closing tag.
            currentIndex = end + 1
        }

        if (currentIndex < cleanedHtml.length) {
            val afterText = cleanedHtml.substring(currentIndex)
            spannable.append(afterText)
        }

        return spannable
    }

    /**
     * The answer is preferred over the prompt. Text is returned only if it contains an em
     * highlight.
     */
    private fun getMatchedText(item: SearchHistoryMessage): String? {
        val answer = item.answer
        val prompt = item.prompt
        if (answer.isNullOrEmpty() && prompt.isNullOrEmpty()) {
            return null
        }
        if (!answer.isNullOrEmpty() && hasHighlight(answer)) {
            return answer
        }
        if (!prompt.isNullOrEmpty() && hasHighlight(prompt)) {
            return prompt
        }
        return null
    }
}
