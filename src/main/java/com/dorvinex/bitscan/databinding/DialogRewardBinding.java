/*
 * Finds the seven views of the dialog_reward layout beneath a LinearLayout root and holds them in
 * final fields, so callers reach each widget directly. Both inflate overloads lead into bind,
 * which checks the views in a fixed order and fails on the first absent one, naming its resource.
 * The binding keeps no other state.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvinex.bitscan.R;

public final class DialogRewardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout billingLayout;

  @NonNull
  public final TextView loadTextView;

  @NonNull
  public final Button proceedButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subscribeTextView;

  @NonNull
  public final Button watchButton;

  @NonNull
  public final TextView watchTextView;

  private DialogRewardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout billingLayout,
      @NonNull TextView loadTextView, @NonNull Button proceedButton,
      @NonNull ProgressBar progressBar, @NonNull TextView subscribeTextView,
      @NonNull Button watchButton, @NonNull TextView watchTextView) {
    this.rootView = rootView;
    this.billingLayout = billingLayout;
    this.loadTextView = loadTextView;
    this.proceedButton = proceedButton;
    this.progressBar = progressBar;
    this.subscribeTextView = subscribeTextView;
    this.watchButton = watchButton;
    this.watchTextView = watchTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params and the view is added below, so attachToParent
    // set to true with a null parent throws.
    View root = inflater.inflate(R.layout.dialog_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRewardBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id, which is reported below.
    int id;
    // Each lookup sets id before it searches, so a null result leaves id naming that view. For
    // example, if billingLayout and loadTextView are found but proceedButton is not, the block
    // exits with id equal to R.id.proceedButton, and the later views are never searched.
    missingId: {
      id = R.id.billingLayout;
      LinearLayout billingLayout = ViewBindings.findChildViewById(rootView, id);
      if (billingLayout == null) {
        break missingId;
      }

      id = R.id.loadTextView;
      TextView loadTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadTextView == null) {
        break missingId;
      }

      id = R.id.proceedButton;
      Button proceedButton = ViewBindings.findChildViewById(rootView, id);
      if (proceedButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subscribeTextView;
      TextView subscribeTextView = ViewBindings.findChildViewById(rootView, id);
      if (subscribeTextView == null) {
        break missingId;
      }

      id = R.id.watchButton;
      Button watchButton = ViewBindings.findChildViewById(rootView, id);
      if (watchButton == null) {
        break missingId;
      }

      id = R.id.watchTextView;
      TextView watchTextView = ViewBindings.findChildViewById(rootView, id);
      if (watchTextView == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeed. A root that is not a
      // LinearLayout fails this cast with ClassCastException.
      return new DialogRewardBinding((LinearLayout) rootView, billingLayout, loadTextView,
          proceedButton, progressBar, subscribeTextView, watchButton, watchTextView);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, so the
    // message reads like "Missing required view with ID: <package>:id/proceedButton". An id with
    // no matching resource would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
