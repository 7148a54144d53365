/*
 * Returns a CardView as the binding root through getRoot; it declares no child views and no
 * inflate or bind methods.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ItemCoinsBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
