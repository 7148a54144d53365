/*
 * Wraps the dialog_unlock_category_land layout so callers get its fourteen child views as typed
 * final fields. It holds single, unnumbered counterparts of several paired views in
 * DialogUnlockCategoryBinding (cancel, picture count, price, price button), plus three views typed
 * only as View. inflate creates the layout and hands the root to bind. bind resolves each id in
 * order, then either builds the binding around a ConstraintLayout root or throws with the first
 * missing id.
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
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogUnlockCategoryLandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addCoins;

  @NonNull
  public final TextView balance;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView categoryName;

  /**
   * Typed as ImageView rather than the AdjustImageView used in DialogUnlockCategoryBinding, so
   * only ImageView methods are reachable through this field.
   */
  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView pictureNum;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout priceButton;

  @NonNull
  public final LinearLayout sub;

  @NonNull
  public final AdjustImageView topBarBg;

  @NonNull
  public final TextView totalCoins;

  /**
   * Declared as a plain View, so any view class under this id satisfies the lookup; view2 and
   * view3 work the same way.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  /**
   * The argument order matches the field order and the call in bind. Adjacent parameters of the
   * same type would still compile if swapped, so keep the three in step.
   */
  private DialogUnlockCategoryLandBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addCoins, @NonNull TextView balance, @NonNull TextView cancel,
      @NonNull TextView categoryName, @NonNull ImageView img, @NonNull TextView pictureNum,
      @NonNull TextView price, @NonNull LinearLayout priceButton, @NonNull LinearLayout sub,
      @NonNull AdjustImageView topBarBg, @NonNull TextView totalCoins, @NonNull View view1,
      @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.balance = balance;
    this.cancel = cancel;
    this.categoryName = categoryName;
    this.img = img;
    this.pictureNum = pictureNum;
    this.price = price;
    this.priceButton = priceButton;
    this.sub = sub;
    this.topBarBg = topBarBg;
    this.totalCoins = totalCoins;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnlockCategoryLandBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnlockCategoryLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root; parent only supplies
    // layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_unlock_category_land, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnlockCategoryLandBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported. A
      // view whose class differs from the declared type throws ClassCastException on assignment.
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

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.category_name;
      TextView categoryName = rootView.findViewById(id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.picture_num;
      TextView pictureNum = rootView.findViewById(id);
      if (pictureNum == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_button;
      LinearLayout priceButton = rootView.findViewById(id);
      if (priceButton == null) {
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

      // The three plain views need only exist with these ids; no class is required of them.
      id = R.id.view_1;
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view_2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view_3;
      View view3 = rootView.findViewById(id);
      if (view3 == null) {
        break missingId;
      }

      // All fourteen lookups succeeded. The layout root must be a ConstraintLayout, or this cast
      // throws ClassCastException.
      return new DialogUnlockCategoryLandBinding((ConstraintLayout) rootView, addCoins, balance,
          cancel, categoryName, img, pictureNum, price, priceButton, sub, topBarBg, totalCoins,
          view1, view2, view3);
    }
    // Reached only by a break, so id holds the failed lookup, and its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
