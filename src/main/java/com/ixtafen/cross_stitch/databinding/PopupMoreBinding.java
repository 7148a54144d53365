/*
 * Binds the popup_more layout, whose ScaleCardView root holds delete, new, save and share
 * TextViews. The one-argument inflate forwards to the three-argument form, which inflates the
 * layout and passes the root to bind. bind looks up the four text views by id and reuses the root
 * itself as a second field. Only a missing text view raises the NullPointerException.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.ScaleCardView;
import com.inapp.cross.stitch.jrtt.R;

public final class PopupMoreBinding implements ViewBinding {
  @NonNull
  private final ScaleCardView rootView;

  @NonNull
  public final TextView moreDelete;

  @NonNull
  public final TextView moreNew;

  @NonNull
  public final TextView moreSave;

  @NonNull
  public final TextView moreShare;

  /**
   * Holds the same ScaleCardView object as rootView, so callers reach the root through a public
   * field as well as through getRoot.
   */
  @NonNull
  public final ScaleCardView rootViewCopy;

  private PopupMoreBinding(@NonNull ScaleCardView rootView, @NonNull TextView moreDelete,
      @NonNull TextView moreNew, @NonNull TextView moreSave, @NonNull TextView moreShare,
      @NonNull ScaleCardView rootViewCopy) {
    this.rootView = rootView;
    this.moreDelete = moreDelete;
    this.moreNew = moreNew;
    this.moreSave = moreSave;
    this.moreShare = moreShare;
    this.rootViewCopy = rootViewCopy;
  }

  @Override
  @NonNull
  public ScaleCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMoreBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each id is stored before its lookup, so leaving the block early leaves id holding the first
    // text view that was not found.
    missingId: {
      id = R.id.more_delete;
      TextView moreDelete = rootView.findViewById(id);
      if (moreDelete == null) {
        break missingId;
      }

      id = R.id.more_new;
      TextView moreNew = rootView.findViewById(id);
      if (moreNew == null) {
        break missingId;
      }

      id = R.id.more_save;
      TextView moreSave = rootView.findViewById(id);
      if (moreSave == null) {
        break missingId;
      }

      id = R.id.more_share;
      TextView moreShare = rootView.findViewById(id);
      if (moreShare == null) {
        break missingId;
      }

      // The root is not looked up by id but cast and reused, so binding cannot fail for a missing
      // root id; it fails only with ClassCastException if the root is not a ScaleCardView.
      ScaleCardView rootViewCopy = (ScaleCardView) rootView;

      return new PopupMoreBinding((ScaleCardView) rootView, moreDelete, moreNew, moreSave, moreShare,
          rootViewCopy);
    }
    // getResourceName turns the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
