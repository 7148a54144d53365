/*
 * Holds typed references to a screen's views: a Toolbar, a ViewPager2, an ImageView, a
 * LinearLayout, three file action icons, a constraint Group and two plain views. inflate builds
 * the tree from fragment_gallery and hands it to bind, and bind can also wrap a tree inflated
 * elsewhere. bind checks the ten ids one after another and constructs the binding only when every
 * lookup returns a view. Otherwise it throws with the resource name of the first id that failed.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.inapp.cross.stitch.jrtt.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group control;

  @NonNull
  public final ImageView fileDelete;

  @NonNull
  public final ImageView fileDownload;

  @NonNull
  public final ImageView fileShare;

  @NonNull
  public final ImageView img;

  @NonNull
  public final View mask;

  @NonNull
  public final LinearLayout noStitch;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final View shadow;

  @NonNull
  public final Toolbar toolBar;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull Group control,
      @NonNull ImageView fileDelete, @NonNull ImageView fileDownload, @NonNull ImageView fileShare,
      @NonNull ImageView img, @NonNull View mask, @NonNull LinearLayout noStitch,
      @NonNull ViewPager2 pager, @NonNull View shadow, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.control = control;
    this.fileDelete = fileDelete;
    this.fileDownload = fileDownload;
    this.fileShare = fileShare;
    this.img = img;
    this.mask = mask;
    this.noStitch = noStitch;
    this.pager = pager;
    this.shadow = shadow;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build matching layout params
    // without attaching; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each step stores the id before the lookup, so after a break id still names the missing view;
    // checks run in field order, so only the first absent view is reported.
    missingId: {
      id = R.id.control;
      // findViewById is generic, so its result is cast to the local's type; a view of an unrelated
      // class under this id throws ClassCastException instead of the missing-view error.
      Group control = rootView.findViewById(id);
      if (control == null) {
        break missingId;
      }

      id = R.id.file_delete;
      ImageView fileDelete = rootView.findViewById(id);
      if (fileDelete == null) {
        break missingId;
      }

      id = R.id.file_download;
      ImageView fileDownload = rootView.findViewById(id);
      if (fileDownload == null) {
        break missingId;
      }

      id = R.id.file_share;
      ImageView fileShare = rootView.findViewById(id);
      if (fileShare == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.no_stitch;
      LinearLayout noStitch = rootView.findViewById(id);
      if (noStitch == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = rootView.findViewById(id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      return new FragmentGalleryBinding((ConstraintLayout) rootView, control, fileDelete,
          fileDownload, fileShare, img, mask, noStitch, pager, shadow, toolBar);
    }
    // Reached only after a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
