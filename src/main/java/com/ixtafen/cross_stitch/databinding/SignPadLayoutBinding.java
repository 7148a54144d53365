/*
 * Makes a LinearLayout the root of a ViewBinding; getRoot returns the rootView field, and the
 * class declares nothing else.
 */
package com.ixtafen.cross_stitch.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SignPadLayoutBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
