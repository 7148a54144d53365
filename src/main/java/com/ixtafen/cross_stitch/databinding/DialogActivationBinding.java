/*
 * Binds the activation dialog layout. inflate builds it from R.layout.dialog_activation, and bind
 * finds the image, input field, message text and ok text by ID, all of which are required. The
 * banner text is optional and is null when absent. A missing required view stops binding with a
 * NullPointerException naming its ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.Patch9View;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogActivationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound layout has no banner view; callers must check it before use.
   */
  @Nullable
  public final TextView banner;

  @NonNull
  public final Patch9View image;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView ok;

  private DialogActivationBinding(@NonNull ConstraintLayout rootView, @Nullable TextView banner,
      @NonNull Patch9View image, @NonNull EditText input, @NonNull TextView message,
      @NonNull TextView ok) {
    this.rootView = rootView;
    this.banner = banner;
    this.image = image;
    this.input = input;
    this.message = message;
    this.ok = ok;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the dialog root; the optional attach follows.
    View root = inflater.inflate(R.layout.dialog_activation, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The optional lookup comes first and does not set id, so a missing banner can never be the
      // ID reported in the error.
      TextView banner = rootView.findViewById(R.id.banner);

      // From here on each required lookup records its ID before searching, so a break reports the
      // view that failed.
      id = R.id.img;
      Patch9View image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      // Assumes the root is a ConstraintLayout; any other root type throws ClassCastException.
      return new DialogActivationBinding((ConstraintLayout) rootView, banner, image, input, message,
          ok);
    }
    // Gives the ID as package:type/entry, so a missing msg view yields a message ending in id/msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
