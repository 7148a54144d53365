/*
 * Turns the dialog_sign_land layout into an object holding a SignFrameLayout and a message
 * TextView. inflate creates the view tree and hands the root to bind. bind resolves both children
 * by id and throws, naming the first missing one.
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

import com.ixtafen.cross_stitch.widget.SignFrameLayout;
import com.kwad.sdk.R;

public final class DialogSignLandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SignFrameLayout content;

  @NonNull
  public final TextView msg;

  private DialogSignLandBinding(@NonNull LinearLayout rootView, @NonNull SignFrameLayout content,
      @NonNull TextView msg) {
    this.rootView = rootView;
    this.content = content;
    this.msg = msg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSignLandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSignLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the fully qualified app R, since the imported plain R refers to a different package.
    // false defers attaching to the addView call below.
    View root = inflater.inflate(com.inapp.cross.stitch.jrtt.R.layout.dialog_sign_land, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSignLandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This id comes from the imported R class rather than the app's R, so only a view with that
      // id value matches. If the search fails, msg is never looked up.
      id = R.id.content;
      SignFrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new DialogSignLandBinding((LinearLayout) rootView, content, msg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
