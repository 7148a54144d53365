/*
 * Turns the dialog_rate_share layout into an object with typed fields for a header image, an inner
 * LinearLayout, a message and two text buttons. inflate creates the tree and passes the root to
 * bind. bind finds the five children in field order and throws at the first missing one, so every
 * binding it returns is complete.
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

public final class DialogRateShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdjustImageView header;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView neg;

  @NonNull
  public final TextView pos;

  private DialogRateShareBinding(@NonNull LinearLayout rootView, @NonNull AdjustImageView header,
      @NonNull LinearLayout linear, @NonNull TextView msg, @NonNull TextView neg,
      @NonNull TextView pos) {
    this.rootView = rootView;
    this.header = header;
    this.linear = linear;
    this.msg = msg;
    this.neg = neg;
    this.pos = pos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only provides layout params. The addView
    // call below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_rate_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      AdjustImageView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      // The linear id is taken from the Material library's R class, not the app's, so the layout's
      // inner LinearLayout must carry that id value.
      id = com.google.android.material.R.id.linear;
      LinearLayout linear = rootView.findViewById(id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.neg;
      TextView neg = rootView.findViewById(id);
      if (neg == null) {
        break missingId;
      }

      id = R.id.pos;
      TextView pos = rootView.findViewById(id);
      if (pos == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root has another type, even
      // after every child was found.
      return new DialogRateShareBinding((LinearLayout) rootView, header, linear, msg, neg, pos);
    }
    // id still holds the value set just before the failed search, so the message names the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
