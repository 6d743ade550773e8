/*
 * Shows captured pictures in a horizontal RecyclerView and lets the user open, delete and
 * drag-reorder them. The multiPartMode flag chooses the source of truth. When it is true the list
 * comes from the view model's cameraStates, and when it is false from ocrResultFlow. Deletes and
 * swaps never touch the adapter directly. They write a changed copy back to the view model, and
 * the collectors started in bind resubmit the result to the adapter. bind must run before any item
 * is clicked, deleted or dragged, because until then viewModel is null and those actions reach no
 * view model.
 */
package com.torrator.qingyan.ui

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fp.CameraTracker
import app.camera.CustomCameraViewModel
import app.camera3.CameraMode
import app.camera3.toModeName
import app.decor.SpacingItemDecoration
import app.util.throttleClick
import binding.CapturedListBinding
import camera.capture.CaptureDiffCallback
import camera.capture.CaptureListAdapter
import camera.capture.PicData
import com.torrator.qingyan.QuestionPreviewActivity
import logging.Logger2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * A horizontal strip of captured pictures. It shows cameraStates when multiPartMode is on and
 * ocrResultFlow when it is off. The view model comes from bind.
 */
class CapturedListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * Passing this as the parent inflates the layout straight into this LinearLayout.
     */
    private val binding = CapturedListBinding.inflate(LayoutInflater.from(context), this)

    private var viewModel: CustomCameraViewModel? = null
    private var hideCallback: (() -> Unit)? = null

    /**
     * Both handlers receive adapter positions and index into the view model's current list with
     * them.
     */
    private val adapter = CaptureListAdapter(
        diffCallback = CaptureDiffCallback(),
        onItemClick = { data, pos ->
            val mode =
                viewModel?.modeState?.value?.mode ?: CameraMode.CaptureMultiPartMode
            CameraTracker.onPreviewClick(mode)
            if (mode.isMultiPart() == true) {
                // Multi-part previews pass only the position and mode name, not a list of
                // pictures.
                QuestionPreviewActivity.startWithStateHolder(
                    context,
                    pos,
                    mode.toModeName()
                )
            } else {
                // Each item becomes its local uri, else its url, else a blank entry. The list
                // therefore keeps the same length as the data, so pos still points at the tapped
                // picture.
                val list = data.map {
                    it.uri?.toString() ?: it.url ?: ""
                }
                QuestionPreviewActivity.start(
                    context,
                    list,
                    pos,
                    mode.toModeName()
                )
            }
        },
        onItemDelete = { pos ->
            val mode =
                viewModel?.modeState?.value?.mode ?: CameraMode.CaptureMultiPartMode
            CameraTracker.onPreviewDelete(mode)
            if (multiPartMode) {
                // removeAt throws if pos is outside the current list. The adapter redraws only
                // after the flow emits this new list.
                val list = viewModel?.cameraStates?.value.orEmpty().toMutableList()
                list.removeAt(pos)
                viewModel?.setCameraStates(list)
            } else {
                val data = viewModel?.ocrResultFlow?.value.orEmpty()
                // get throws on an out-of-range pos as well. The removed page's url is handed to
                // setImageUrl before the item is dropped.
                val pageUrl = data.get(pos).pageUrl
                if (pageUrl != null) {
                    viewModel?.setImageUrl(pageUrl)
                }
                val list = data.toMutableList()
                list.removeAt(pos)
                viewModel?.setOcrResult(list)
            }
        }
    )

    /**
     * Read on every emission by both collectors. Changing it does not resubmit anything until the
     * chosen flow emits again.
     */
    var multiPartMode = false

    /**
     * Set by a swap in onMove until the adapter has taken the new order, so a stale position
     * cannot swap again.
     */
    private var movePending = false

    /**
     * Each call launches two more collectors on the owner's lifecycleScope. Both are cancelled
     * when that lifecycle is destroyed.
     */
    fun bind(
        owner: LifecycleOwner,
        viewModel: CustomCameraViewModel,
        hideCallback: () -> Unit,
    ) {
        this.viewModel = viewModel
        this.hideCallback = hideCallback


        owner.lifecycleScope.launch {
            // Each collector keeps its own size counter. Example: going from 2 to 3 items scrolls
            // to position 2, while shrinking from 3 to 2 does not scroll.
            var lastSize = 0
            viewModel.cameraStates.collectLatest { data ->
                if (multiPartMode) {
                    val list = data.map {
                        PicData(it, null, null)
                    }
                    Logger2.debug("jdoe", "list: ${list.joinToString(",")}")
                    // The commit callback runs once the adapter has applied the list. This is what
                    // releases the movePending lock set in onMove.
                    adapter.submitList(list) { movePending = false }
                    val grew = list.size > lastSize
                    lastSize = list.size
                    if (grew) {
                        // Posting defers the scroll until the RecyclerView has processed the new
                        // list, so the last position exists.
                        binding.recyclerView.post {
                            binding.recyclerView.smoothScrollToPosition(list.size - 1)
                        }
                    }
                }
            }
        }

        owner.lifecycleScope.launch {
            var lastSize = 0
            viewModel.ocrResultFlow.collectLatest { data ->
                if (!multiPartMode) {
                    val list = data.map {
                        PicData(it.localUri, it.pageUrl, it.pageId, it.ocrStatus)
                    }
                    adapter.submitList(list) { movePending = false }
                    val grew = list.size > lastSize
                    lastSize = list.size
                    if (grew) {
                        binding.recyclerView.post {
                            binding.recyclerView.smoothScrollToPosition(list.size - 1)
                        }
                    }
                }
            }
        }

    }

    /**
     * dragCallback is declared below this point, but property initializers have already run during
     * construction, so it is non-null by the time inflation finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@CapturedListView.adapter
            // 20dp of padding on the start and end, with clipping off, lets items scroll into the
            // padded area instead of being cut at the inset.
            clipToPadding = false
            setPadding(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
                ).toInt(),
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics
                ).toInt(),
                0
            )

            addItemDecoration(
                SpacingItemDecoration(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics
                    ).toInt(),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics
                    ).toInt()
                )
            )
            // Drags are limited to START and END, and swipe flags are 0, which matches a
            // horizontal list that has reorder but no swipe-to-dismiss.
            ItemTouchHelper(dragCallback).attachToRecyclerView(this)
        }
        binding.topView.throttleClick {
            hideCallback?.invoke()
        }
    }

    /**
     * Swaps in the view model's list rather than in the adapter. The adapter then catches up
     * through the collector, which is why onMove blocks further swaps until that happens.
     */
    private fun swapItems(from: Int, to: Int) {
        if (multiPartMode) {
            val list = viewModel?.cameraStates?.value.orEmpty().toMutableList()
            Collections.swap(list, from, to)
            viewModel?.setCameraStates(list)
        } else {
            val list = viewModel?.ocrResultFlow?.value.orEmpty().toMutableList()
            Collections.swap(list, from, to)
            viewModel?.setOcrResult(list)
        }
    }

    private val dragCallback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPos = viewHolder.bindingAdapterPosition
            val toPos = target.bindingAdapterPosition
            // A second onMove before the adapter commits the swap would use positions from the old
            // order, so it is refused. NO_POSITION means a holder that is not bound to the
            // adapter.
            if (movePending || fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) return false
            movePending = true
            Logger2.debug("jdoe", "onMove fromPos: $fromPos, toPos: $toPos")
            swapItems(fromPos, toPos)
            CameraTracker.onPreviewChange()
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        // Clearing the flag when the dragged view is released makes sure the next drag can start
        // even if no commit callback cleared it.
        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            Logger2.debug(
                "jdoe",
                "clearView pos: ${viewHolder.bindingAdapterPosition}"
            )
            movePending = false
            super.clearView(recyclerView, viewHolder)
        }

        // Only logs the holder and action state, then keeps the default behaviour.
        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            Logger2.debug(
                "jdoe",
                "onSelectedChanged pos: ${holder?.bindingAdapterPosition}, actionState: $actionState"
            )
            super.onSelectedChanged(holder, actionState)
        }
    }

}
