package com.Pridanor.Private.Secret.Diary.interfaces;

/**
 * Interface for click operations on items in RecyclerViews
 */
public interface OnRecyclerViewItemClickListener {
    /**
     * When a View is clicked
     *
     * @param position Position in the RecyclerView adapter of the View
     */
    void onItemClick(int position);

    /**
     * When a View is long clicked
     *
     * @param position Position in the RecyclerView adapter of the View
     */
    void onItemLongClick(int position);

}
