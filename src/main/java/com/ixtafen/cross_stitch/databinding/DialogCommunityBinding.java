/*
 * Binds the community dialog layout. inflate builds it from R.layout.dialog_community, and bind
 * finds the cancel text, image, first message, qq row with its text, and wechat row by ID, storing
 * them in public final fields. Unlike most bindings here, the root is a LinearLayout. All six
 * lookups are required, and the first missing one stops binding with a NullPointerException naming
 * its ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogCommunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final AdjustImageView image;

  @NonNull
  public final TextView message1;

  @NonNull
  public final LinearLayout qq;

  @NonNull
  public final TextView qqText;

  @NonNull
  public final LinearLayout wechat;

  private DialogCommunityBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull AdjustImageView image, @NonNull TextView message1, @NonNull LinearLayout qq,
      @NonNull TextView qqText, @NonNull LinearLayout wechat) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.image = image;
    this.message1 = message1;
    this.qq = qq;
    this.qqText = qqText;
    this.wechat = wechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the dialog root, not the parent;
    // the optional attach is done by hand.
    View root = inflater.inflate(R.layout.dialog_community, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the six views in order. id keeps the ID of the current lookup, so if qq_text were the
   * first one missing, the error would name qq_text.
   */
  @NonNull
  public static DialogCommunityBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips construction and falls through to the exception.
    missingId: {
      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.img;
      AdjustImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // The message1 field is filled from the view whose ID is msg_1.
      id = R.id.msg_1;
      TextView message1 = rootView.findViewById(id);
      if (message1 == null) {
        break missingId;
      }

      id = R.id.qq;
      LinearLayout qq = rootView.findViewById(id);
      if (qq == null) {
        break missingId;
      }

      id = R.id.qq_text;
      TextView qqText = rootView.findViewById(id);
      if (qqText == null) {
        break missingId;
      }

      id = R.id.wechat;
      LinearLayout wechat = rootView.findViewById(id);
      if (wechat == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, or this cast throws ClassCastException.
      return new DialogCommunityBinding((LinearLayout) rootView, cancel, image, message1, qq, qqText,
          wechat);
    }
    // Resolves the int ID to its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
