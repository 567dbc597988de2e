/*
 * Binds the exchange screen layout to typed references. inflate builds R.layout.activity_exchange
 * and hands the root to bind. bind looks up the error text, the RecyclerView and the swipe
 * container by id and stores them with the root cast to RelativeLayout. Any missing view stops
 * construction with a NullPointerException naming its resource.
 */
package com.dorvinex.bitscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvinex.bitscan.R;

public final class ActivityExchangeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private ActivityExchangeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView errorTextView, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
    this.recycler = recycler;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExchangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root, not the parent; a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_exchange, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExchangeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run errorTextView, recycler, then swipeContainer, and the first absent one is the
    // one reported; for example, if recycler and swipeContainer are both absent, recycler is
    // named.
    missingId: {
      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout's root is a RelativeLayout.
      return new ActivityExchangeBinding((RelativeLayout) rootView, errorTextView, recycler,
          swipeContainer);
    }
    // getResourceName gives the full resource name for the message and throws
    // Resources.NotFoundException for an id these resources do not contain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
