/*
 * Binds the views of the activity_import layout: two seek bars with their labels and value texts,
 * an image preview, rotate and save buttons, and a toolbar, all under a ConstraintLayout root.
 * inflate and inflateAndAttach inflate the layout and hand the root to bind, which resolves each
 * child by id. Ten views are required and abort binding when missing. A guideline, a barrier and
 * one text view are optional and may be left null.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class ActivityImportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView colors;

  /**
   * Optional: it may be absent from the inflated layout, so code using it must check for null.
   */
  @Nullable
  public final Guideline guideLine;

  @NonNull
  public final ImageView image;

  @Nullable
  public final Barrier leftBarrier;

  @NonNull
  public final TextView rotate;

  @NonNull
  public final TextView save;

  @NonNull
  public final AppCompatSeekBar colorsSeekBar;

  @NonNull
  public final AppCompatSeekBar stitchesSeekBar;

  @NonNull
  public final TextView stitches;

  @NonNull
  public final TextView textColors;

  @NonNull
  public final TextView textStitches;

  /**
   * Optional like guideLine and leftBarrier; bind stores null when the layout lacks it.
   */
  @Nullable
  public final TextView textStitchesBase;

  @NonNull
  public final Toolbar toolBar;

  private ActivityImportBinding(@NonNull ConstraintLayout rootView, @NonNull TextView colors,
      @Nullable Guideline guideLine, @NonNull ImageView image, @Nullable Barrier leftBarrier,
      @NonNull TextView rotate, @NonNull TextView save, @NonNull AppCompatSeekBar colorsSeekBar,
      @NonNull AppCompatSeekBar stitchesSeekBar, @NonNull TextView stitches,
      @NonNull TextView textColors, @NonNull TextView textStitches,
      @Nullable TextView textStitchesBase, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.colors = colors;
    this.guideLine = guideLine;
    this.image = image;
    this.leftBarrier = leftBarrier;
    this.rotate = rotate;
    this.save = save;
    this.colorsSeekBar = colorsSeekBar;
    this.stitchesSeekBar = stitchesSeekBar;
    this.stitches = stitches;
    this.textColors = textColors;
    this.textStitches = textStitches;
    this.textStitchesBase = textStitchesBase;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-generated layout params, so the caller sets them
    // when it adds the view.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ActivityImportBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never given to the inflater; the view is added below instead, which
    // requires a non-null parent whenever attachToParent is true.
    View view = inflater.inflate(R.layout.activity_import, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityImportBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each required lookup, so leaving the block reports the first required
    // view that was not found.
    missingId: {
      id = R.id.colors;
      TextView colors = rootView.findViewById(id);
      if (colors == null) {
        break missingId;
      }

      // Optional lookups pass their id inline and never break, so they leave id untouched and
      // cannot trigger the missing-view error.
      Guideline guideLine = rootView.findViewById(R.id.guide_line);

      id = R.id.img;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      Barrier leftBarrier = rootView.findViewById(R.id.left_barrier);

      id = R.id.rotate;
      TextView rotate = rootView.findViewById(id);
      if (rotate == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.seek_bar_colors;
      AppCompatSeekBar colorsSeekBar = rootView.findViewById(id);
      if (colorsSeekBar == null) {
        break missingId;
      }

      id = R.id.seek_bar_stitches;
      AppCompatSeekBar stitchesSeekBar = rootView.findViewById(id);
      if (stitchesSeekBar == null) {
        break missingId;
      }

      id = R.id.stitches;
      TextView stitches = rootView.findViewById(id);
      if (stitches == null) {
        break missingId;
      }

      id = R.id.text_colors;
      TextView textColors = rootView.findViewById(id);
      if (textColors == null) {
        break missingId;
      }

      id = R.id.text_stitches;
      TextView textStitches = rootView.findViewById(id);
      if (textStitches == null) {
        break missingId;
      }

      TextView textStitchesBase = rootView.findViewById(R.id.text_stitches_base);

      id = R.id.tool_bar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      // Reached only when all ten required views exist. The root cast fails with
      // ClassCastException if the bound view is not a ConstraintLayout.
      return new ActivityImportBinding((ConstraintLayout) rootView, colors, guideLine, image,
          leftBarrier, rotate, save, colorsSeekBar, stitchesSeekBar, stitches, textColors,
          textStitches, textStitchesBase, toolBar);
    }
    // Builds the error from the resource name of the last id set; for example, if seek_bar_colors
    // is absent, the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
