/*
 * Binds the data_item row layout to typed references. inflate builds R.layout.data_item and passes
 * the root to bind. bind looks up eight required child views by id, seven TextViews and one
 * LinearLayout, and stores them with the root cast to ConstraintLayout. Because bind accepts any
 * view, it also works on a row that was inflated earlier, without inflating again. A missing child
 * aborts with a NullPointerException naming its resource.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvinex.bitscan.R;

public final class DataItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bExTextView;

  @NonNull
  public final TextView depositTextView;

  @NonNull
  public final TextView difTextView;

  /**
   * Looked up on its own id, apart from bExTextView and sExTextView, so bind requires this
   * container's id whether or not those text views sit inside it.
   */
  @NonNull
  public final LinearLayout exLinearLayout;

  @NonNull
  public final TextView pricesTextView;

  @NonNull
  public final TextView sExTextView;

  @NonNull
  public final TextView symbolTextView;

  @NonNull
  public final TextView withdrawTextView;

  /**
   * Private; bind calls it only after confirming all eight views exist, and same-typed TextView
   * arguments must stay in this order or fields get the wrong views.
   */
  private DataItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bExTextView,
      @NonNull TextView depositTextView, @NonNull TextView difTextView,
      @NonNull LinearLayout exLinearLayout, @NonNull TextView pricesTextView,
      @NonNull TextView sExTextView, @NonNull TextView symbolTextView,
      @NonNull TextView withdrawTextView) {
    this.rootView = rootView;
    this.bExTextView = bExTextView;
    this.depositTextView = depositTextView;
    this.difTextView = difTextView;
    this.exLinearLayout = exLinearLayout;
    this.pricesTextView = pricesTextView;
    this.sExTextView = sExTextView;
    this.symbolTextView = symbolTextView;
    this.withdrawTextView = withdrawTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the row the parent's layout params without
   * adding it; with true, parent must be non-null or addView throws.
   */
  @NonNull
  public static DataItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the row's own root as the value passed to bind.
    View root = inflater.inflate(R.layout.data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run in field order, so a row lacking both difTextView and withdrawTextView reports
    // difTextView.
    missingId: {
      id = R.id.bExTextView;
      TextView bExTextView = ViewBindings.findChildViewById(rootView, id);
      if (bExTextView == null) {
        break missingId;
      }

      id = R.id.depositTextView;
      TextView depositTextView = ViewBindings.findChildViewById(rootView, id);
      if (depositTextView == null) {
        break missingId;
      }

      id = R.id.difTextView;
      TextView difTextView = ViewBindings.findChildViewById(rootView, id);
      if (difTextView == null) {
        break missingId;
      }

      id = R.id.exLinearLayout;
      LinearLayout exLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (exLinearLayout == null) {
        break missingId;
      }

      id = R.id.pricesTextView;
      TextView pricesTextView = ViewBindings.findChildViewById(rootView, id);
      if (pricesTextView == null) {
        break missingId;
      }

      id = R.id.sExTextView;
      TextView sExTextView = ViewBindings.findChildViewById(rootView, id);
      if (sExTextView == null) {
        break missingId;
      }

      id = R.id.symbolTextView;
      TextView symbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (symbolTextView == null) {
        break missingId;
      }

      id = R.id.withdrawTextView;
      TextView withdrawTextView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a ConstraintLayout.
      return new DataItemBinding((ConstraintLayout) rootView, bExTextView, depositTextView,
          difTextView, exLinearLayout, pricesTextView, sExTextView, symbolTextView,
          withdrawTextView);
    }
    // getResourceName gives the id's full resource name for the message and throws
    // Resources.NotFoundException if the id is not in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
