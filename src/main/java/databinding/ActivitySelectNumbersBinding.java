/*
 * Holds a CoordinatorLayout root and five other views, including a chatkit DialogsList and a
 * SwipeRefreshLayout, in final fields that the constructor sets once and that callers read
 * directly.
 */
package databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.stfalcon.chatkit.dialogs.DialogsList;

/** View binding of layout activity_select_numbers. */
public final class ActivitySelectNumbersBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton filter;

  @NonNull
  public final DialogsList numbersList;

  @NonNull
  public final AppCompatTextView numbersNotAvailable;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  /**
   * Does no lookups or null checks; the views are stored exactly as given, so the caller must pass
   * them in parameter order.
   */
  public ActivitySelectNumbersBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton filter,
      @NonNull DialogsList numbersList, @NonNull AppCompatTextView numbersNotAvailable,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.filter = filter;
    this.numbersList = numbersList;
    this.numbersNotAvailable = numbersNotAvailable;
    this.pullToRefresh = pullToRefresh;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The return type is CoordinatorLayout rather than ViewBinding's View, so callers need no
    // cast.
    return rootView;
  }
}
