/*
 * Wraps a LinearLayout root; getRoot returns the rootView field, and no factory or child fields
 * are declared.
 */
package com.ixtafen.cross_stitch.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogReceivedCoinsBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
