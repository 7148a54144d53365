/*
 * Wraps the dialog_turntable layout so callers get its nine child views as typed final fields.
 * inflate builds the layout and passes the new root to bind. bind resolves each view by id in a
 * fixed order, then either builds the binding around a ConstraintLayout root or throws with the
 * first missing id. The private constructor sets the fields once and they are never reassigned.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.TurntableView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogTurntableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout ad;

  @NonNull
  public final LinearLayout addCoins;

  @NonNull
  public final TextView coins;

  @NonNull
  public final TextView luckyText;

  @NonNull
  public final LinearLayout positive;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView spin;

  @NonNull
  public final FrameLayout turntable;

  /**
   * An app-specific view; the binding only looks it up and does not configure it.
   */
  @NonNull
  public final TurntableView turntableView;

  /**
   * Only bind calls this, after confirming that each argument is non-null.
   */
  private DialogTurntableBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout ad,
      @NonNull LinearLayout addCoins, @NonNull TextView coins, @NonNull TextView luckyText,
      @NonNull LinearLayout positive, @NonNull TextView price, @NonNull TextView spin,
      @NonNull FrameLayout turntable, @NonNull TurntableView turntableView) {
    this.rootView = rootView;
    this.ad = ad;
    this.addCoins = addCoins;
    this.coins = coins;
    this.luckyText = luckyText;
    this.positive = positive;
    this.price = price;
    this.spin = spin;
    this.turntable = turntable;
    this.turntableView = turntableView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTurntableBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root's layout_* attributes are not turned into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTurntableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root, which bind needs.
    // parent, when given, only supplies layout params; attaching happens below.
    View root = inflater.inflate(R.layout.dialog_turntable, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTurntableBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Each step assigns id before the lookup, so after a break id names the view that was not
      // found. With ad and addCoins both missing, ad is the one reported.
      id = R.id.ad;
      LinearLayout ad = rootView.findViewById(id);
      if (ad == null) {
        break missingId;
      }

      id = R.id.add_coins;
      LinearLayout addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.coins;
      TextView coins = rootView.findViewById(id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.lucky_text;
      TextView luckyText = rootView.findViewById(id);
      if (luckyText == null) {
        break missingId;
      }

      id = R.id.positive;
      LinearLayout positive = rootView.findViewById(id);
      if (positive == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.spin;
      TextView spin = rootView.findViewById(id);
      if (spin == null) {
        break missingId;
      }

      // turntable and turntableView are separate ids, and both must resolve for bind to succeed.
      id = R.id.turntable;
      FrameLayout turntable = rootView.findViewById(id);
      if (turntable == null) {
        break missingId;
      }

      id = R.id.turntable_view;
      TurntableView turntableView = rootView.findViewById(id);
      if (turntableView == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new DialogTurntableBinding((ConstraintLayout) rootView, ad, addCoins, coins,
          luckyText, positive, price, spin, turntable, turntableView);
    }
    // Converts the failed id to its resource name, so the exception says which view is missing
    // instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
