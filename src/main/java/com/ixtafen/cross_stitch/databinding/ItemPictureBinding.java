/*
 * Binds the item_picture layout, a ConstraintLayout with an AdjustImageView, a mask view, three
 * ImageViews and a size TextView. inflate builds the layout and passes the root to bind. bind
 * checks the six ids in a fixed order and, once all are present, stores them in public final
 * fields. A missing id stops binding with a NullPointerException carrying that id's resource name.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class ItemPictureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdjustImageView image;

  @NonNull
  public final View mask;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView newTag;

  @NonNull
  public final ImageView picThread;

  @NonNull
  public final TextView sizeText;

  private ItemPictureBinding(@NonNull ConstraintLayout rootView, @NonNull AdjustImageView image,
      @NonNull View mask, @NonNull ImageView more, @NonNull ImageView newTag,
      @NonNull ImageView picThread, @NonNull TextView sizeText) {
    this.rootView = rootView;
    this.image = image;
    this.mask = mask;
    this.more = more;
    this.newTag = newTag;
    this.picThread = picThread;
    this.sizeText = sizeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPictureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each id is assigned before its lookup, so on an early break id still names the view that was
    // missing.
    missingId: {
      // The image field is read from the view whose id is img. That view must be an
      // AdjustImageView, or the assignment's cast throws ClassCastException.
      id = R.id.img;
      AdjustImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = R.id.new_tag;
      ImageView newTag = rootView.findViewById(id);
      if (newTag == null) {
        break missingId;
      }

      id = R.id.pic_thread;
      ImageView picThread = rootView.findViewById(id);
      if (picThread == null) {
        break missingId;
      }

      id = R.id.size_text;
      TextView sizeText = rootView.findViewById(id);
      if (sizeText == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root must be a ConstraintLayout for
      // this cast to succeed.
      return new ItemPictureBinding((ConstraintLayout) rootView, image, mask, more, newTag,
          picThread, sizeText);
    }
    // Converts the failing numeric id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
