/*
 * Callback for an item tap that passes the source object and the tapped position.
 */
package com.belrevex.mydailog;

public interface OnItemClickListener {
    void onItemClick(Object object, int position);
}
