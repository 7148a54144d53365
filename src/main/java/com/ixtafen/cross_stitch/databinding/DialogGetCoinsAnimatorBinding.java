/*
 * Turns the dialog_get_coins_animator layout into an object with typed fields for its children.
 * inflate builds the view tree and passes its root to bind. bind looks up one LottieAnimationView
 * and two TextViews by id and throws if any is missing, so a returned binding always holds all
 * three children of one root.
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

import com.airbnb.lottie.LottieAnimationView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogGetCoinsAnimatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView coinsText;

  @NonNull
  public final TextView positive;

  private DialogGetCoinsAnimatorBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView coinsText,
      @NonNull TextView positive) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.coinsText = coinsText;
    this.positive = positive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGetCoinsAnimatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGetCoinsAnimatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view while still letting parent supply
    // layout params. Attaching happens by hand below, so attachToParent true with a null parent
    // throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.dialog_get_coins_animator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGetCoinsAnimatorBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first missing
    // view. For example, if coins_text is absent, positive is never searched and the message names
    // coins_text.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.coins_text;
      TextView coinsText = rootView.findViewById(id);
      if (coinsText == null) {
        break missingId;
      }

      id = R.id.positive;
      TextView positive = rootView.findViewById(id);
      if (positive == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three lookups
      // succeed.
      return new DialogGetCoinsAnimatorBinding((LinearLayout) rootView, animationView, coinsText,
          positive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
