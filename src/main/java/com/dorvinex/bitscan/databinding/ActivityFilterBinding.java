/*
 * Binds the filter screen layout, whose root is a ScrollView, to typed references for its text
 * inputs, switches, info buttons and range slider. inflate builds R.layout.activity_filter and
 * passes the root to bind. bind finds each of the fifteen required children by id and hands them
 * to the private constructor. Each TextInputEditText and its TextInputLayout are looked up
 * separately, so both need their own ids. A missing child produces a NullPointerException naming
 * its resource instead of an instance.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorvinex.bitscan.R;

/**
 * Holds only final references; nothing here reads or writes widget state, which is left to the
 * code that owns the binding.
 */
public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The edit text itself; its enclosing layout is the separate buyExchangeInputLayout field.
   */
  @NonNull
  public final TextInputEditText buyExchangeEditText;

  @NonNull
  public final TextInputLayout buyExchangeInputLayout;

  @NonNull
  public final SwitchCompat depositableSwitch;

  @NonNull
  public final ImageButton notificationsInfoButton;

  @NonNull
  public final SwitchCompat notificationsSwitch;

  @NonNull
  public final TextInputEditText quoteTokenEditText;

  @NonNull
  public final TextInputLayout quoteTokenInputLayout;

  /**
   * A RangeSlider, so its values come back as a list of thumb positions rather than a single
   * value.
   */
  @NonNull
  public final RangeSlider rangeBar;

  @NonNull
  public final TextView rangeTextView;

  @NonNull
  public final TextInputEditText sellExchangeEditText;

  @NonNull
  public final TextInputLayout sellExchangeInputLayout;

  @NonNull
  public final ImageButton tapInfoButton;

  @NonNull
  public final SwitchCompat tapSwitch;

  @NonNull
  public final SwitchCompat unknownSwitch;

  @NonNull
  public final SwitchCompat withdrawableSwitch;

  /**
   * Arguments come in the same order that bind checks them. Swapping two arguments of the same
   * type, such as two SwitchCompat views, would still compile but would bind the wrong widgets.
   */
  private ActivityFilterBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText buyExchangeEditText,
      @NonNull TextInputLayout buyExchangeInputLayout, @NonNull SwitchCompat depositableSwitch,
      @NonNull ImageButton notificationsInfoButton, @NonNull SwitchCompat notificationsSwitch,
      @NonNull TextInputEditText quoteTokenEditText,
      @NonNull TextInputLayout quoteTokenInputLayout, @NonNull RangeSlider rangeBar,
      @NonNull TextView rangeTextView, @NonNull TextInputEditText sellExchangeEditText,
      @NonNull TextInputLayout sellExchangeInputLayout, @NonNull ImageButton tapInfoButton,
      @NonNull SwitchCompat tapSwitch, @NonNull SwitchCompat unknownSwitch,
      @NonNull SwitchCompat withdrawableSwitch) {
    this.rootView = rootView;
    this.buyExchangeEditText = buyExchangeEditText;
    this.buyExchangeInputLayout = buyExchangeInputLayout;
    this.depositableSwitch = depositableSwitch;
    this.notificationsInfoButton = notificationsInfoButton;
    this.notificationsSwitch = notificationsSwitch;
    this.quoteTokenEditText = quoteTokenEditText;
    this.quoteTokenInputLayout = quoteTokenInputLayout;
    this.rangeBar = rangeBar;
    this.rangeTextView = rangeTextView;
    this.sellExchangeEditText = sellExchangeEditText;
    this.sellExchangeInputLayout = sellExchangeInputLayout;
    this.tapInfoButton = tapInfoButton;
    this.tapSwitch = tapSwitch;
    this.unknownSwitch = unknownSwitch;
    this.withdrawableSwitch = withdrawableSwitch;
  }

  /**
   * Returns the ScrollView root, so callers get the scrolling container rather than its content.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Creates an unattached tree whose root takes no layout params from any parent.
   */
  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the value passed to bind; attaching happens
    // next, by hand.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that is already inflated; findChildViewById searches beneath rootView and
   * yields null when the id is not found.
   */
  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Runs fifteen lookups in field order; for example, with tapSwitch and rangeBar both absent,
    // rangeBar is reported because it is checked earlier.
    missingId: {
      id = R.id.buyExchangeEditText;
      TextInputEditText buyExchangeEditText = ViewBindings.findChildViewById(rootView, id);
      if (buyExchangeEditText == null) {
        break missingId;
      }

      id = R.id.buyExchangeInputLayout;
      TextInputLayout buyExchangeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyExchangeInputLayout == null) {
        break missingId;
      }

      id = R.id.depositableSwitch;
      SwitchCompat depositableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (depositableSwitch == null) {
        break missingId;
      }

      id = R.id.notificationsInfoButton;
      ImageButton notificationsInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationsInfoButton == null) {
        break missingId;
      }

      id = R.id.notificationsSwitch;
      SwitchCompat notificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationsSwitch == null) {
        break missingId;
      }

      id = R.id.quoteTokenEditText;
      TextInputEditText quoteTokenEditText = ViewBindings.findChildViewById(rootView, id);
      if (quoteTokenEditText == null) {
        break missingId;
      }

      id = R.id.quoteTokenInputLayout;
      TextInputLayout quoteTokenInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (quoteTokenInputLayout == null) {
        break missingId;
      }

      id = R.id.rangeBar;
      RangeSlider rangeBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeBar == null) {
        break missingId;
      }

      id = R.id.rangeTextView;
      TextView rangeTextView = ViewBindings.findChildViewById(rootView, id);
      if (rangeTextView == null) {
        break missingId;
      }

      id = R.id.sellExchangeEditText;
      TextInputEditText sellExchangeEditText = ViewBindings.findChildViewById(rootView, id);
      if (sellExchangeEditText == null) {
        break missingId;
      }

      id = R.id.sellExchangeInputLayout;
      TextInputLayout sellExchangeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (sellExchangeInputLayout == null) {
        break missingId;
      }

      id = R.id.tapInfoButton;
      ImageButton tapInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (tapInfoButton == null) {
        break missingId;
      }

      id = R.id.tapSwitch;
      SwitchCompat tapSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tapSwitch == null) {
        break missingId;
      }

      id = R.id.unknownSwitch;
      SwitchCompat unknownSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unknownSwitch == null) {
        break missingId;
      }

      id = R.id.withdrawableSwitch;
      SwitchCompat withdrawableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (withdrawableSwitch == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; a root that is not a ScrollView fails the cast
      // with ClassCastException.
      return new ActivityFilterBinding((ScrollView) rootView, buyExchangeEditText,
          buyExchangeInputLayout, depositableSwitch, notificationsInfoButton, notificationsSwitch,
          quoteTokenEditText, quoteTokenInputLayout, rangeBar, rangeTextView, sellExchangeEditText,
          sellExchangeInputLayout, tapInfoButton, tapSwitch, unknownSwitch, withdrawableSwitch);
    }
    // Resolves the failing id to its full resource name for the message; an id unknown to these
    // resources raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
