package app.core.widget.recycler

/**
 * A list that an ItemTouchHelper reorders (drag) and removes from (swipe).
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
