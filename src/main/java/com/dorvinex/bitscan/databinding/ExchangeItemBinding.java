/*
 * Binds the exchange_item layout, a ConstraintLayout root that holds a check box and three text
 * views exposed as final fields for direct use. Inflation works as in the other bindings, and bind
 * checks the four views in order and fails on the first absent one.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvinex.bitscan.R;

public final class ExchangeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView dataTextView;

  @NonNull
  public final TextView uInfoTextView;

  @NonNull
  public final TextView xInfoTextView;

  private ExchangeItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView dataTextView, @NonNull TextView uInfoTextView,
      @NonNull TextView xInfoTextView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.dataTextView = dataTextView;
    this.uInfoTextView = uInfoTextView;
    this.xInfoTextView = xInfoTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExchangeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExchangeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the parent only sets layout params. With attachToParent true,
    // the parent must be non-null.
    View root = inflater.inflate(R.layout.exchange_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExchangeItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id, which is reported below.
    int id;
    // Lookups run in the order checkBox, dataTextView, uInfoTextView, xInfoTextView. If checkBox
    // exists but dataTextView does not, id stays R.id.dataTextView and the last two views are not
    // searched.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.dataTextView;
      TextView dataTextView = ViewBindings.findChildViewById(rootView, id);
      if (dataTextView == null) {
        break missingId;
      }

      id = R.id.uInfoTextView;
      TextView uInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (uInfoTextView == null) {
        break missingId;
      }

      id = R.id.xInfoTextView;
      TextView xInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (xInfoTextView == null) {
        break missingId;
      }

      // This line is reached only when all four views are found. The root must be a
      // ConstraintLayout or the cast throws ClassCastException.
      return new ExchangeItemBinding((ConstraintLayout) rootView, checkBox, dataTextView,
          uInfoTextView, xInfoTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers see a runtime error that
    // carries the missing view's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
