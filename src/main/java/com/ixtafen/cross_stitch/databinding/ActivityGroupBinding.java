/*
 * Binds the views of the activity_group layout: a CoordinatorLayout root with a collapsing
 * toolbar, a list, an image, name, count and price texts, and a footer with a buy button. inflate
 * and inflateAndAttach inflate the layout and pass the result to bind. bind looks up every child
 * view by id and builds the holder only when all ten are found. Callers read the public final
 * fields directly and use getRoot as the content view.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.CategoryImageView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.inapp.cross.stitch.jrtt.R;

public final class ActivityGroupBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView buyButton;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final CategoryImageView image;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView pictureNum;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final View topShadow;

  /**
   * Only bind creates instances, so every field is checked as non-null before it reaches here.
   */
  private ActivityGroupBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView buyButton,
      @NonNull ConstraintLayout footer, @NonNull CategoryImageView image,
      @NonNull TextView nameText, @NonNull TextView pictureNum, @NonNull TextView priceText,
      @NonNull RecyclerView recycleView, @NonNull Toolbar toolBar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull View topShadow) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.footer = footer;
    this.image = image;
    this.nameText = nameText;
    this.pictureNum = pictureNum;
    this.priceText = priceText;
    this.recycleView = recycleView;
    this.toolBar = toolBar;
    this.toolbarLayout = toolbarLayout;
    this.topShadow = topShadow;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a parent and is not
    // attached.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done below by hand, and a null parent with attachToParent true fails at addView.
    View view = inflater.inflate(R.layout.activity_group, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so breaking out of this block leaves id naming the first
    // required view not found, in declaration order.
    missingId: {
      id = R.id.buy;
      TextView buyButton = rootView.findViewById(id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.img;
      CategoryImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.picture_num;
      TextView pictureNum = rootView.findViewById(id);
      if (pictureNum == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.recycle_view;
      RecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.top_shadow;
      View topShadow = rootView.findViewById(id);
      if (topShadow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a CoordinatorLayout.
      return new ActivityGroupBinding((CoordinatorLayout) rootView, buyButton, footer, image,
          nameText, pictureNum, priceText, recycleView, toolBar, toolbarLayout, topShadow);
    }
    // Turns the numeric id into its resource name, so a missing buy view, for example, is reported
    // by its full resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
