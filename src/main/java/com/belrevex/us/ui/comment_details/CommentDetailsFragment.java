/*
 * Empty support-library Fragment with no members or behavior of its own.
 */
package com.belrevex.us.ui.comment_details;

import android.support.v4.app.Fragment;

public class CommentDetailsFragment extends Fragment {
}
