/*
 * Binds a dialog layout whose root is a ConstraintLayout to typed references for three text views
 * and two images. Callers either inflate the layout through one of the two inflate overloads or
 * pass an already inflated view to bind. Both paths end in bind, which looks up every view by id
 * and builds the holder only when all of them are present. The fields are final and set once in
 * the private constructor, so a binding always reflects the view tree it was made from.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class DialogWechatCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView close;

  @NonNull
  public final AppCompatImageView code;

  @NonNull
  public final TextView desc;

  @NonNull
  public final AppCompatImageView img;

  @NonNull
  public final TextView open;

  private DialogWechatCodeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView close,
      @NonNull AppCompatImageView code, @NonNull TextView desc, @NonNull AppCompatImageView img,
      @NonNull TextView open) {
    this.rootView = rootView;
    this.close = close;
    this.code = code;
    this.desc = desc;
    this.img = img;
    this.open = open;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWechatCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWechatCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and the view is added by hand next; parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_wechat_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWechatCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.close;
      TextView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.code;
      AppCompatImageView code = rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.img;
      AppCompatImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.open;
      TextView open = rootView.findViewById(id);
      if (open == null) {
        break missingId;
      }

      return new DialogWechatCodeBinding((ConstraintLayout) rootView, close, code, desc, img, open);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
