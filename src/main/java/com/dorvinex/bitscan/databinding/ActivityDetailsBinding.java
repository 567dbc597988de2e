/*
 * Binds the details screen layout to typed references. inflate builds the view tree from
 * R.layout.activity_details and hands its root to bind. bind looks up each of twenty required
 * child views by id and passes them to the private constructor, with the root cast to
 * ConstraintLayout. Callers either inflate a new tree or bind one that already exists, then use
 * the public fields and getRoot. A missing child aborts with a NullPointerException naming its
 * resource, so an instance never has unset fields.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.dorvinex.bitscan.R;

/**
 * Immutable once built: every field is final and is set only in the private constructor, so bind
 * is the only way to obtain an instance.
 */
public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object passed to bind, only typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required like every other public field here; bind will not build the object if this view is
   * absent, so callers need no null check.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final LinearLayout adjustedProfitLinearLayout;

  @NonNull
  public final LinearLayout amountLinearLayout;

  @NonNull
  public final TextView amountTextView;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final TextView buyFeeTextView;

  @NonNull
  public final TextView buyPriceMaxTextView;

  @NonNull
  public final TextView depositTextView;

  @NonNull
  public final TextView dif2TextView;

  @NonNull
  public final TextView difTextView;

  @NonNull
  public final TextView noticeTextView;

  @NonNull
  public final TextView profit2TextView;

  @NonNull
  public final TextView profitTextView;

  @NonNull
  public final Button sellButton;

  @NonNull
  public final TextView sellFeeTextView;

  @NonNull
  public final TextView sellPriceMinTextView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView symbolTextView;

  @NonNull
  public final TextView withdrawFeeTextView;

  @NonNull
  public final TextView withdrawTextView;

  /**
   * Private so that only bind creates instances, after it has confirmed that every argument is
   * non-null; the constructor itself performs no checks.
   */
  private ActivityDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull LinearLayout adjustedProfitLinearLayout, @NonNull LinearLayout amountLinearLayout,
      @NonNull TextView amountTextView, @NonNull Button buyButton,
      @NonNull TextView buyFeeTextView, @NonNull TextView buyPriceMaxTextView,
      @NonNull TextView depositTextView, @NonNull TextView dif2TextView,
      @NonNull TextView difTextView, @NonNull TextView noticeTextView,
      @NonNull TextView profit2TextView, @NonNull TextView profitTextView,
      @NonNull Button sellButton, @NonNull TextView sellFeeTextView,
      @NonNull TextView sellPriceMinTextView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView symbolTextView, @NonNull TextView withdrawFeeTextView,
      @NonNull TextView withdrawTextView) {
    this.rootView = rootView;
    this.adView = adView;
    this.adjustedProfitLinearLayout = adjustedProfitLinearLayout;
    this.amountLinearLayout = amountLinearLayout;
    this.amountTextView = amountTextView;
    this.buyButton = buyButton;
    this.buyFeeTextView = buyFeeTextView;
    this.buyPriceMaxTextView = buyPriceMaxTextView;
    this.depositTextView = depositTextView;
    this.dif2TextView = dif2TextView;
    this.difTextView = difTextView;
    this.noticeTextView = noticeTextView;
    this.profit2TextView = profit2TextView;
    this.profitTextView = profitTextView;
    this.sellButton = sellButton;
    this.sellFeeTextView = sellFeeTextView;
    this.sellPriceMinTextView = sellPriceMinTextView;
    this.swipeContainer = swipeContainer;
    this.symbolTextView = symbolTextView;
    this.withdrawFeeTextView = withdrawFeeTextView;
    this.withdrawTextView = withdrawTextView;
  }

  /**
   * Returns the layout's top-level view, which is what callers set as content or add to a parent;
   * it is not swipeContainer.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with a null parent and true,
   * parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root
    // rather than the parent, which is what bind needs; a given parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps the root that bind receives as the layout root.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree built elsewhere; ViewBindings.findChildViewById searches below rootView,
   * not rootView itself, and returns null when an id is absent.
   */
  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each failed lookup breaks out with id still holding that view's id. Checks run in field
    // order, so if buyButton and withdrawTextView are both absent, the error names buyButton
    // because it is checked first.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.adjustedProfitLinearLayout;
      LinearLayout adjustedProfitLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (adjustedProfitLinearLayout == null) {
        break missingId;
      }

      id = R.id.amountLinearLayout;
      LinearLayout amountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLinearLayout == null) {
        break missingId;
      }

      id = R.id.amountTextView;
      TextView amountTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountTextView == null) {
        break missingId;
      }

      id = R.id.buyButton;
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.buyFeeTextView;
      TextView buyFeeTextView = ViewBindings.findChildViewById(rootView, id);
      if (buyFeeTextView == null) {
        break missingId;
      }

      id = R.id.buyPriceMaxTextView;
      TextView buyPriceMaxTextView = ViewBindings.findChildViewById(rootView, id);
      if (buyPriceMaxTextView == null) {
        break missingId;
      }

      id = R.id.depositTextView;
      TextView depositTextView = ViewBindings.findChildViewById(rootView, id);
      if (depositTextView == null) {
        break missingId;
      }

      id = R.id.dif2TextView;
      TextView dif2TextView = ViewBindings.findChildViewById(rootView, id);
      if (dif2TextView == null) {
        break missingId;
      }

      id = R.id.difTextView;
      TextView difTextView = ViewBindings.findChildViewById(rootView, id);
      if (difTextView == null) {
        break missingId;
      }

      id = R.id.noticeTextView;
      TextView noticeTextView = ViewBindings.findChildViewById(rootView, id);
      if (noticeTextView == null) {
        break missingId;
      }

      id = R.id.profit2TextView;
      TextView profit2TextView = ViewBindings.findChildViewById(rootView, id);
      if (profit2TextView == null) {
        break missingId;
      }

      id = R.id.profitTextView;
      TextView profitTextView = ViewBindings.findChildViewById(rootView, id);
      if (profitTextView == null) {
        break missingId;
      }

      id = R.id.sellButton;
      Button sellButton = ViewBindings.findChildViewById(rootView, id);
      if (sellButton == null) {
        break missingId;
      }

      id = R.id.sellFeeTextView;
      TextView sellFeeTextView = ViewBindings.findChildViewById(rootView, id);
      if (sellFeeTextView == null) {
        break missingId;
      }

      id = R.id.sellPriceMinTextView;
      TextView sellPriceMinTextView = ViewBindings.findChildViewById(rootView, id);
      if (sellPriceMinTextView == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.symbolTextView;
      TextView symbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (symbolTextView == null) {
        break missingId;
      }

      id = R.id.withdrawFeeTextView;
      TextView withdrawFeeTextView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawFeeTextView == null) {
        break missingId;
      }

      id = R.id.withdrawTextView;
      TextView withdrawTextView = ViewBindings.findChildViewById(rootView, id);
      if (withdrawTextView == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityDetailsBinding((ConstraintLayout) rootView, adView,
          adjustedProfitLinearLayout, amountLinearLayout, amountTextView, buyButton, buyFeeTextView,
          buyPriceMaxTextView, depositTextView, dif2TextView, difTextView, noticeTextView,
          profit2TextView, profitTextView, sellButton, sellFeeTextView, sellPriceMinTextView,
          swipeContainer, symbolTextView, withdrawFeeTextView, withdrawTextView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; it
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException reports a layout that lacks a required view, not a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
