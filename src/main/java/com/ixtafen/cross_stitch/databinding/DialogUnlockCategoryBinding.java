/*
 * Wraps the dialog_unlock_category layout so callers reach its twenty-two child views through
 * typed final fields. Seven of them come in pairs suffixed 1 and 2: blue buttons, cancels, groups,
 * picture counts, prices, price buttons and price icons. Each view in a pair is looked up
 * separately. inflate creates the layout and passes the new root to bind, which resolves each view
 * by id in declaration order. It then either constructs the binding around a ConstraintLayout root
 * or throws with the first missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogUnlockCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addCoins;

  /**
   * A Lottie view, which plays an animation loaded from a resource or file; the binding only holds
   * the reference.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView balance;

  @NonNull
  public final ImageView blueButton1;

  @NonNull
  public final ImageView blueButton2;

  @NonNull
  public final TextView cancel1;

  @NonNull
  public final TextView cancel2;

  @NonNull
  public final TextView categoryName;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so changing
   * group1 or group2 shows or hides that whole set at once.
   */
  @NonNull
  public final Group group1;

  @NonNull
  public final Group group2;

  @NonNull
  public final AdjustImageView img;

  @NonNull
  public final TextView pictureNum1;

  @NonNull
  public final TextView pictureNum2;

  @NonNull
  public final TextView price1;

  @NonNull
  public final TextView price2;

  @NonNull
  public final LinearLayout priceButton1;

  @NonNull
  public final LinearLayout priceButton2;

  @NonNull
  public final ImageView priceIcon1;

  @NonNull
  public final ImageView priceIcon2;

  /**
   * Here sub is a LinearLayout, whereas DialogTipBinding types its sub as a TextView; each binding
   * follows its own layout.
   */
  @NonNull
  public final LinearLayout sub;

  @NonNull
  public final AdjustImageView topBarBg;

  @NonNull
  public final TextView totalCoins;

  /**
   * The argument order mirrors the field order. Many neighbours share a type (TextView, ImageView,
   * LinearLayout), so swapping two of them would still compile. Keep this order in step with the
   * call at the end of bind.
   */
  private DialogUnlockCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addCoins, @NonNull LottieAnimationView animationView,
      @NonNull TextView balance, @NonNull ImageView blueButton1, @NonNull ImageView blueButton2,
      @NonNull TextView cancel1, @NonNull TextView cancel2, @NonNull TextView categoryName,
      @NonNull Group group1, @NonNull Group group2, @NonNull AdjustImageView img,
      @NonNull TextView pictureNum1, @NonNull TextView pictureNum2, @NonNull TextView price1,
      @NonNull TextView price2, @NonNull LinearLayout priceButton1,
      @NonNull LinearLayout priceButton2, @NonNull ImageView priceIcon1,
      @NonNull ImageView priceIcon2, @NonNull LinearLayout sub, @NonNull AdjustImageView topBarBg,
      @NonNull TextView totalCoins) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.animationView = animationView;
    this.balance = balance;
    this.blueButton1 = blueButton1;
    this.blueButton2 = blueButton2;
    this.cancel1 = cancel1;
    this.cancel2 = cancel2;
    this.categoryName = categoryName;
    this.group1 = group1;
    this.group2 = group2;
    this.img = img;
    this.pictureNum1 = pictureNum1;
    this.pictureNum2 = pictureNum2;
    this.price1 = price1;
    this.price2 = price2;
    this.priceButton1 = priceButton1;
    this.priceButton2 = priceButton2;
    this.priceIcon1 = priceIcon1;
    this.priceIcon2 = priceIcon2;
    this.sub = sub;
    this.topBarBg = topBarBg;
    this.totalCoins = totalCoins;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnlockCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnlockCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root that bind expects; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_unlock_category, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnlockCategoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups follow this order, so the first absent id is the one reported. Each result is cast
      // to its declared type, so a mismatched view class throws ClassCastException.
      id = R.id.add_coins;
      ImageView addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.animation_view;
      LottieAnimationView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = rootView.findViewById(id);
      if (balance == null) {
        break missingId;
      }

      id = R.id.blue_button_1;
      ImageView blueButton1 = rootView.findViewById(id);
      if (blueButton1 == null) {
        break missingId;
      }

      id = R.id.blue_button_2;
      ImageView blueButton2 = rootView.findViewById(id);
      if (blueButton2 == null) {
        break missingId;
      }

      id = R.id.cancel_1;
      TextView cancel1 = rootView.findViewById(id);
      if (cancel1 == null) {
        break missingId;
      }

      id = R.id.cancel_2;
      TextView cancel2 = rootView.findViewById(id);
      if (cancel2 == null) {
        break missingId;
      }

      id = R.id.category_name;
      TextView categoryName = rootView.findViewById(id);
      if (categoryName == null) {
        break missingId;
      }

      // Group helpers are found by id like any other view, and they must be in the hierarchy for
      // bind to succeed even though they draw nothing.
      id = R.id.group_1;
      Group group1 = rootView.findViewById(id);
      if (group1 == null) {
        break missingId;
      }

      id = R.id.group_2;
      Group group2 = rootView.findViewById(id);
      if (group2 == null) {
        break missingId;
      }

      id = R.id.img;
      AdjustImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.picture_num_1;
      TextView pictureNum1 = rootView.findViewById(id);
      if (pictureNum1 == null) {
        break missingId;
      }

      id = R.id.picture_num_2;
      TextView pictureNum2 = rootView.findViewById(id);
      if (pictureNum2 == null) {
        break missingId;
      }

      id = R.id.price_1;
      TextView price1 = rootView.findViewById(id);
      if (price1 == null) {
        break missingId;
      }

      id = R.id.price_2;
      TextView price2 = rootView.findViewById(id);
      if (price2 == null) {
        break missingId;
      }

      id = R.id.price_button_1;
      LinearLayout priceButton1 = rootView.findViewById(id);
      if (priceButton1 == null) {
        break missingId;
      }

      id = R.id.price_button_2;
      LinearLayout priceButton2 = rootView.findViewById(id);
      if (priceButton2 == null) {
        break missingId;
      }

      id = R.id.price_icon_1;
      ImageView priceIcon1 = rootView.findViewById(id);
      if (priceIcon1 == null) {
        break missingId;
      }

      id = R.id.price_icon_2;
      ImageView priceIcon2 = rootView.findViewById(id);
      if (priceIcon2 == null) {
        break missingId;
      }

      id = R.id.sub;
      LinearLayout sub = rootView.findViewById(id);
      if (sub == null) {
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

      // All twenty-two arguments are non-null here. The layout root must be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new DialogUnlockCategoryBinding((ConstraintLayout) rootView, addCoins, animationView,
          balance, blueButton1, blueButton2, cancel1, cancel2, categoryName, group1, group2, img,
          pictureNum1, pictureNum2, price1, price2, priceButton1, priceButton2, priceIcon1,
          priceIcon2, sub, topBarBg, totalCoins);
    }
    // id still holds the lookup that failed; getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
