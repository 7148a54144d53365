package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding that exposes only its CardView root; no child views are bound.
 */
public final class ItemSubscribeBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @NonNull
  @Override
  public CardView getRoot() {
    return rootView;
  }
}
