// Written from res/layout/activity_incoming_call.xml the way the view binding generator writes
// it, with the views IncomingCallActivity binds (its onCreate looks them up itself).
package databinding;

import android.widget.GridLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Every view field is final and set only in the constructor, so a binding always refers to the
 * views it was created with.
 */
public final class ActivityIncomingCallBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, unlike the public view fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton answer;

  @NonNull
  public final FloatingActionButton reject;

  @NonNull
  public final AppCompatImageView photo;

  @NonNull
  public final GridLayout menuButtons;

  @NonNull
  public final AppCompatTextView menuLabel;

  @NonNull
  public final AppCompatImageView menuLogo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  @NonNull
  public final AppCompatImageView toggleIcon;

  @NonNull
  public final AppCompatTextView toggleText;

  public ActivityIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton answer, @NonNull FloatingActionButton reject,
      @NonNull AppCompatImageView photo, @NonNull GridLayout menuButtons,
      @NonNull AppCompatTextView menuLabel, @NonNull AppCompatImageView menuLogo,
      @NonNull TextView name, @NonNull TextView number, @NonNull AppCompatImageView toggleIcon,
      @NonNull AppCompatTextView toggleText) {
    this.rootView = rootView;
    this.answer = answer;
    this.reject = reject;
    this.photo = photo;
    this.menuButtons = menuButtons;
    this.menuLabel = menuLabel;
    this.menuLogo = menuLogo;
    this.name = name;
    this.number = number;
    this.toggleIcon = toggleIcon;
    this.toggleText = toggleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same stored ConstraintLayout on every call, narrowing the View type that
    // ViewBinding declares.
    return rootView;
  }
}
