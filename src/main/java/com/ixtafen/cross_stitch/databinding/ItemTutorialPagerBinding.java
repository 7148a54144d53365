/*
 * Binds the item_tutorial_pager layout, a ConstraintLayout holding a message text, a title text
 * and a TextureView. inflate builds the layout and passes the root to bind. bind checks the three
 * ids in order and, when all are present, keeps them in public final fields. The first missing id
 * ends binding with a NullPointerException naming it.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class ItemTutorialPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pagerMsg;

  @NonNull
  public final TextView pagerTitle;

  @NonNull
  public final TextureView videoView;

  private ItemTutorialPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView pagerMsg,
      @NonNull TextView pagerTitle, @NonNull TextureView videoView) {
    this.rootView = rootView;
    this.pagerMsg = pagerMsg;
    this.pagerTitle = pagerTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTutorialPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the parent's layout params without adding the view; addView below
    // attaches it, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_tutorial_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTutorialPagerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is updated before each lookup, so if pager_title is missing, id equals R.id.pager_title
    // when the block is left and video_view is never checked.
    missingId: {
      id = R.id.pager_msg;
      TextView pagerMsg = rootView.findViewById(id);
      if (pagerMsg == null) {
        break missingId;
      }

      id = R.id.pager_title;
      TextView pagerTitle = rootView.findViewById(id);
      if (pagerTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      TextureView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only after all three views were found; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new ItemTutorialPagerBinding((ConstraintLayout) rootView, pagerMsg, pagerTitle,
          videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
