/*
 * Wraps the dialog_tip layout so callers reach its sixteen child views through typed final fields
 * instead of repeated lookups. Either inflate overload creates the layout and hands the new root
 * to bind. bind looks up every required child by id in a fixed order, then either builds the
 * binding or throws with the first missing id. The root must be a LinearLayout. Each view is
 * resolved once, and the fields are never reassigned after construction.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.ixtafen.cross_stitch.widget.RatioConstraintLayout;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addCoins;

  @NonNull
  public final TextView balance;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView freeUnpick;

  @NonNull
  public final AdjustImageView img;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView sub;

  @NonNull
  public final TextView subCancel;

  @NonNull
  public final TextView tipMsg;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final RatioConstraintLayout topBar;

  @NonNull
  public final AdjustImageView topBarBg;

  @NonNull
  public final TextView totalCoins;

  @NonNull
  public final TextView videoAd;

  @NonNull
  public final TextView warning;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private DialogTipBinding(@NonNull LinearLayout rootView, @NonNull ImageView addCoins,
      @NonNull TextView balance, @NonNull Barrier barrier, @NonNull TextView cancel,
      @NonNull TextView freeUnpick, @NonNull AdjustImageView img, @NonNull TextView price,
      @NonNull TextView sub, @NonNull TextView subCancel, @NonNull TextView tipMsg,
      @NonNull TextView tipTitle, @NonNull RatioConstraintLayout topBar,
      @NonNull AdjustImageView topBarBg, @NonNull TextView totalCoins, @NonNull TextView videoAd,
      @NonNull TextView warning) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.balance = balance;
    this.barrier = barrier;
    this.cancel = cancel;
    this.freeUnpick = freeUnpick;
    this.img = img;
    this.price = price;
    this.sub = sub;
    this.subCancel = subCancel;
    this.tipMsg = tipMsg;
    this.tipTitle = tipTitle;
    this.topBar = topBar;
    this.topBarBg = topBarBg;
    this.totalCoins = totalCoins;
    this.videoAd = videoAd;
    this.warning = warning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the root are not turned into layout params until
    // the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than
    // parent, which is what bind needs. parent, when given, still supplies the layout params, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_tip, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTipBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in this fixed order, so if several views are missing only the first one here
      // is reported. findViewById also matches rootView itself, and the result is cast to the
      // declared type, so a view of another class under this id throws ClassCastException.
      id = R.id.add_coins;
      ImageView addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = rootView.findViewById(id);
      if (balance == null) {
        break missingId;
      }

      // This id is taken from the Material library's R class, not the app's own R.
      id = com.google.android.material.R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.free_unpick;
      TextView freeUnpick = rootView.findViewById(id);
      if (freeUnpick == null) {
        break missingId;
      }

      id = R.id.img;
      AdjustImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.sub;
      TextView sub = rootView.findViewById(id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.sub_cancel;
      TextView subCancel = rootView.findViewById(id);
      if (subCancel == null) {
        break missingId;
      }

      id = R.id.tip_msg;
      TextView tipMsg = rootView.findViewById(id);
      if (tipMsg == null) {
        break missingId;
      }

      id = R.id.tip_title;
      TextView tipTitle = rootView.findViewById(id);
      if (tipTitle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RatioConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_bar_bg;
      AdjustImageView topBarBg = rootView.findViewById(id);
      if (topBarBg == null) {
        break missingId;
      }

      id = R.id.total_coins;
      TextView totalCoins = rootView.findViewById(id);
      if (totalCoins == null) {
        break missingId;
      }

      id = R.id.video_ad;
      TextView videoAd = rootView.findViewById(id);
      if (videoAd == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = rootView.findViewById(id);
      if (warning == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The layout's root must be a LinearLayout,
      // or this cast throws ClassCastException.
      return new DialogTipBinding((LinearLayout) rootView, addCoins, balance, barrier, cancel,
          freeUnpick, img, price, sub, subCancel, tipMsg, tipTitle, topBar, topBarBg, totalCoins,
          videoAd, warning);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName turns
    // it into a readable package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
