/*
 * Binds the views of the item_mine layout, whose ConstraintLayout root holds a MineScrollView, a
 * RecyclerView and four other required views. inflate builds the layout from the app's resources
 * and hands the root to bind. bind resolves the six children by id in a fixed order and stores
 * them in public final fields for callers. The first id it cannot find stops the search and is
 * reported in a NullPointerException.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.view.MineScrollView;
import com.kwad.sdk.R;

public final class ItemMineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MineScrollView mineScroll;

  @NonNull
  public final ConstraintLayout moreBanner;

  @NonNull
  public final View moreGame;

  @NonNull
  public final LinearLayout noStitch;

  @NonNull
  public final RecyclerView recycleView;

  private ItemMineBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull MineScrollView mineScroll, @NonNull ConstraintLayout moreBanner,
      @NonNull View moreGame, @NonNull LinearLayout noStitch, @NonNull RecyclerView recycleView) {
    this.rootView = rootView;
    this.icon = icon;
    this.mineScroll = mineScroll;
    this.moreBanner = moreBanner;
    this.moreGame = moreGame;
    this.noStitch = noStitch;
    this.recycleView = recycleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout id carries the full app package because the short name R in this file refers to
    // the imported com.kwad.sdk class. Inflating detached and then calling addView means parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(com.inapp.cross.stitch.jrtt.R.layout.item_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is set before every lookup, so leaving this block early leaves id holding the first id
    // whose view was not found.
    missingId: {
      // Only this id is taken from the imported com.kwad.sdk R class; the other five are fully
      // qualified app ids. The icon view is therefore found only if it carries that class's icon
      // id.
      id = R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.mine_scroll;
      // findViewById is generic, so assigning its result to MineScrollView inserts a cast; a view
      // with this id of another type fails with ClassCastException here, not with the missing-view
      // exception.
      MineScrollView mineScroll = rootView.findViewById(id);
      if (mineScroll == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.more_banner;
      ConstraintLayout moreBanner = rootView.findViewById(id);
      if (moreBanner == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.more_game;
      View moreGame = rootView.findViewById(id);
      if (moreGame == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.no_stitch;
      LinearLayout noStitch = rootView.findViewById(id);
      if (noStitch == null) {
        break missingId;
      }

      id = com.inapp.cross.stitch.jrtt.R.id.recycle_view;
      RecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      // Reached only after all six views were found; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new ItemMineBinding((ConstraintLayout) rootView, icon, mineScroll, moreBanner, moreGame,
          noStitch, recycleView);
    }
    // The failing id is turned into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
