/*
 * Binds a ConstraintLayout-rooted layout that holds a Toolbar, a RecyclerView and a LinearLayout.
 * inflate builds the tree from fragment_purchase and hands it to bind. bind resolves the three ids
 * in order and constructs the binding only if each one is found. Otherwise it throws
 * NullPointerException with the resource name of the first missing id.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class FragmentPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout noPurchased;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final Toolbar toolBar;

  private FragmentPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout noPurchased, @NonNull RecyclerView recycleView,
      @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.noPurchased = noPurchased;
    this.recycleView = recycleView;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Breaking out of this block skips the return, so the code after it runs only for a missing
    // view, with id set to that view's id.
    missingId: {
      id = R.id.no_purchased;
      LinearLayout noPurchased = rootView.findViewById(id);
      if (noPurchased == null) {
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

      // The cast runs after all the lookups, so a root of the wrong type fails here only when
      // every child was found.
      return new FragmentPurchaseBinding((ConstraintLayout) rootView, noPurchased, recycleView,
          toolBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
