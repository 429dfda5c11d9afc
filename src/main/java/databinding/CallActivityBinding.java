// Generated from res/layout/call_activity.xml the way the view binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.garvarex.R;
import app.garvarex.ui.call.VoypMessageInput;
import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds a typed reference to each id'd view of the call_activity layout. Instances come only from
 * bind, either directly or through inflate, and bind throws before construction if any lookup
 * fails, so every public field is set to a view once a binding exists.
 */
public final class CallActivityBinding implements ViewBinding {
  /**
   * The layout's top view, which bind casts to LinearLayout. Unlike the child views it is private
   * and reached through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView callName;

  @NonNull
  public final TextView callNumber;

  @NonNull
  public final TextView callStatus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final BarVisualizer audioVisualizer;

  @NonNull
  public final LinearLayout copilotLayout;

  @NonNull
  public final TextView copilotSummary;

  @NonNull
  public final LinearLayout callSuggestionsContent;

  @NonNull
  public final LinearLayout callSuggestions;

  @NonNull
  public final FrameLayout scrollContainer;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final TextView messagesEmptyList;

  @NonNull
  public final LinearLayout dialpad;

  @NonNull
  public final Button lettersOneButton;

  @NonNull
  public final Button lettersTwoButton;

  @NonNull
  public final Button lettersThreeButton;

  @NonNull
  public final Button lettersFourButton;

  @NonNull
  public final Button lettersFiveButton;

  @NonNull
  public final Button lettersSixButton;

  @NonNull
  public final Button lettersSevenButton;

  @NonNull
  public final Button lettersEightButton;

  @NonNull
  public final Button lettersNineButton;

  @NonNull
  public final Button lettersStarButton;

  @NonNull
  public final Button zeroButton;

  @NonNull
  public final Button lettersPoundButton;

  /**
   * Only the container view is held here; whatever fragment is placed in it is not part of the
   * binding.
   */
  @NonNull
  public final FragmentContainerView copilot;

  @NonNull
  public final LinearLayout messageInputLayout;

  @NonNull
  public final HorizontalScrollView smartRepliesContent;

  @NonNull
  public final LinearLayout smartReplies;

  /**
   * Typed as plain View, so any view class with this id passes bind's lookup, and only View
   * members are available without a cast.
   */
  @NonNull
  public final View inputPanel;

  /**
   * An app-defined input view. The lookup in bind fails with a ClassCastException if the layout
   * puts a different class under this id.
   */
  @NonNull
  public final VoypMessageInput input;

  @NonNull
  public final ImageView speechButton;

  @NonNull
  public final LinearLayout buttonsBottom;

  @NonNull
  public final FloatingActionButton callMute;

  @NonNull
  public final FloatingActionButton callHold;

  @NonNull
  public final FloatingActionButton callDialpad;

  @NonNull
  public final FloatingActionButton callCopilot;

  @NonNull
  public final FloatingActionButton callReply;

  @NonNull
  public final FloatingActionButton callBluetooth;

  @NonNull
  public final FloatingActionButton callHeadset;

  @NonNull
  public final FloatingActionButton callEarPiece;

  @NonNull
  public final FloatingActionButton callSpeaker;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final MaterialButton callAnswer;

  @NonNull
  public final MaterialButton callHangup;

  @NonNull
  public final MaterialButton callDelete;

  @NonNull
  public final MaterialButton callRestart;

  @NonNull
  public final MaterialButton callButton;

  /**
   * Private, so bind is the only caller. The parameters are positional and must stay in the same
   * order as the argument list in bind; adding a view means adding a field, a parameter, an
   * assignment and an argument, all at the same position.
   */
  private CallActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView back,
      @NonNull ImageView contactImage,
      @NonNull TextView titleText,
      @NonNull TextView callName,
      @NonNull TextView callNumber,
      @NonNull TextView callStatus,
      @NonNull ProgressBar progressBar,
      @NonNull BarVisualizer audioVisualizer,
      @NonNull LinearLayout copilotLayout,
      @NonNull TextView copilotSummary,
      @NonNull LinearLayout callSuggestionsContent,
      @NonNull LinearLayout callSuggestions,
      @NonNull FrameLayout scrollContainer,
      @NonNull RecyclerView messagesList,
      @NonNull TextView messagesEmptyList,
      @NonNull LinearLayout dialpad,
      @NonNull Button lettersOneButton,
      @NonNull Button lettersTwoButton,
      @NonNull Button lettersThreeButton,
      @NonNull Button lettersFourButton,
      @NonNull Button lettersFiveButton,
      @NonNull Button lettersSixButton,
      @NonNull Button lettersSevenButton,
      @NonNull Button lettersEightButton,
      @NonNull Button lettersNineButton,
      @NonNull Button lettersStarButton,
      @NonNull Button zeroButton,
      @NonNull Button lettersPoundButton,
      @NonNull FragmentContainerView copilot,
      @NonNull LinearLayout messageInputLayout,
      @NonNull HorizontalScrollView smartRepliesContent,
      @NonNull LinearLayout smartReplies,
      @NonNull View inputPanel,
      @NonNull VoypMessageInput input,
      @NonNull ImageView speechButton,
      @NonNull LinearLayout buttonsBottom,
      @NonNull FloatingActionButton callMute,
      @NonNull FloatingActionButton callHold,
      @NonNull FloatingActionButton callDialpad,
      @NonNull FloatingActionButton callCopilot,
      @NonNull FloatingActionButton callReply,
      @NonNull FloatingActionButton callBluetooth,
      @NonNull FloatingActionButton callHeadset,
      @NonNull FloatingActionButton callEarPiece,
      @NonNull FloatingActionButton callSpeaker,
      @NonNull LinearLayout buttons,
      @NonNull MaterialButton callAnswer,
      @NonNull MaterialButton callHangup,
      @NonNull MaterialButton callDelete,
      @NonNull MaterialButton callRestart,
      @NonNull MaterialButton callButton) {
    // Each field is final and is assigned once here. A binding therefore always points at the
    // views of one inflated hierarchy, and inflating the layout again needs a new binding.
    this.rootView = rootView;
    this.back = back;
    this.contactImage = contactImage;
    this.titleText = titleText;
    this.callName = callName;
    this.callNumber = callNumber;
    this.callStatus = callStatus;
    this.progressBar = progressBar;
    this.audioVisualizer = audioVisualizer;
    this.copilotLayout = copilotLayout;
    this.copilotSummary = copilotSummary;
    this.callSuggestionsContent = callSuggestionsContent;
    this.callSuggestions = callSuggestions;
    this.scrollContainer = scrollContainer;
    this.messagesList = messagesList;
    this.messagesEmptyList = messagesEmptyList;
    this.dialpad = dialpad;
    this.lettersOneButton = lettersOneButton;
    this.lettersTwoButton = lettersTwoButton;
    this.lettersThreeButton = lettersThreeButton;
    this.lettersFourButton = lettersFourButton;
    this.lettersFiveButton = lettersFiveButton;
    this.lettersSixButton = lettersSixButton;
    this.lettersSevenButton = lettersSevenButton;
    this.lettersEightButton = lettersEightButton;
    this.lettersNineButton = lettersNineButton;
    this.lettersStarButton = lettersStarButton;
    this.zeroButton = zeroButton;
    this.lettersPoundButton = lettersPoundButton;
    this.copilot = copilot;
    this.messageInputLayout = messageInputLayout;
    this.smartRepliesContent = smartRepliesContent;
    this.smartReplies = smartReplies;
    this.inputPanel = inputPanel;
    this.input = input;
    this.speechButton = speechButton;
    this.buttonsBottom = buttonsBottom;
    this.callMute = callMute;
    this.callHold = callHold;
    this.callDialpad = callDialpad;
    this.callCopilot = callCopilot;
    this.callReply = callReply;
    this.callBluetooth = callBluetooth;
    this.callHeadset = callHeadset;
    this.callEarPiece = callEarPiece;
    this.callSpeaker = callSpeaker;
    this.buttons = buttons;
    this.callAnswer = callAnswer;
    this.callHangup = callHangup;
    this.callDelete = callDelete;
    this.callRestart = callRestart;
    this.callButton = callButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind. After inflate, this is the freshly inflated
    // layout root, whether or not it was also added to a parent.
    return rootView;
  }

  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without a parent for its layout params and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted. LayoutInflater returns the
    // parent instead of the layout root when asked to attach, but bind needs the layout root to
    // cast it to LinearLayout. A non-null parent is still used here to create the root's layout
    // params.
    View root = inflater.inflate(R.layout.call_activity, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or this call throws
      // NullPointerException. The root is added before bind runs, so a missing view throws after
      // the root is already in the parent.
      parent.addView(root);
    }
    // Any required child the inflated layout lacks makes this call throw, so inflate either
    // returns a complete binding or fails.
    return bind(root);
  }

  /**
   * Works on any already inflated view whose top element is a LinearLayout holding all the ids
   * below. The lookups run in field order and stop at the first missing view; the root itself is
   * cast, which throws ClassCastException for a different root class.
   */
  @NonNull
  public static CallActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break out of this block skips the return at its end and lands on the throw. The only
    // normal exit from the block is that return, after all lookups have succeeded.
    missingId: {
      // The id is stored before each lookup so the error message names the view that was missing.
      // Without this, the throw would report the previous id.
      id = R.id.back;
      // findChildViewById searches rootView's children and their descendants, and yields null when
      // no view has the id. The result is cast to the local variable's type at this call site, so
      // a view of the wrong class throws ClassCastException instead of taking the missing-id path.
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.contactImage;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.callName;
      TextView callName = ViewBindings.findChildViewById(rootView, id);
      if (callName == null) {
        break missingId;
      }

      id = R.id.callNumber;
      TextView callNumber = ViewBindings.findChildViewById(rootView, id);
      if (callNumber == null) {
        break missingId;
      }

      id = R.id.callStatus;
      TextView callStatus = ViewBindings.findChildViewById(rootView, id);
      if (callStatus == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.audioVisualizer;
      BarVisualizer audioVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (audioVisualizer == null) {
        break missingId;
      }

      // Layout ids in snake_case map to camelCase fields here, but the constant is always the R id
      // itself. Renaming the id in the layout changes this constant and not the field name.
      id = R.id.copilot_layout;
      LinearLayout copilotLayout = ViewBindings.findChildViewById(rootView, id);
      if (copilotLayout == null) {
        break missingId;
      }

      id = R.id.copilot_summary;
      TextView copilotSummary = ViewBindings.findChildViewById(rootView, id);
      if (copilotSummary == null) {
        break missingId;
      }

      id = R.id.call_suggestions_content;
      LinearLayout callSuggestionsContent = ViewBindings.findChildViewById(rootView, id);
      if (callSuggestionsContent == null) {
        break missingId;
      }

      id = R.id.call_suggestions;
      LinearLayout callSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (callSuggestions == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      FrameLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.messages_empty_list;
      TextView messagesEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (messagesEmptyList == null) {
        break missingId;
      }

      id = R.id.dialpad;
      LinearLayout dialpad = ViewBindings.findChildViewById(rootView, id);
      if (dialpad == null) {
        break missingId;
      }

      // The twelve dialpad keys are each looked up and checked on their own. A layout with the
      // dialpad container but one key removed still fails here.
      id = R.id.lettersOneButton;
      Button lettersOneButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersOneButton == null) {
        break missingId;
      }

      id = R.id.lettersTwoButton;
      Button lettersTwoButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersTwoButton == null) {
        break missingId;
      }

      id = R.id.lettersThreeButton;
      Button lettersThreeButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersThreeButton == null) {
        break missingId;
      }

      id = R.id.lettersFourButton;
      Button lettersFourButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersFourButton == null) {
        break missingId;
      }

      id = R.id.lettersFiveButton;
      Button lettersFiveButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersFiveButton == null) {
        break missingId;
      }

      id = R.id.lettersSixButton;
      Button lettersSixButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersSixButton == null) {
        break missingId;
      }

      id = R.id.lettersSevenButton;
      Button lettersSevenButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersSevenButton == null) {
        break missingId;
      }

      id = R.id.lettersEightButton;
      Button lettersEightButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersEightButton == null) {
        break missingId;
      }

      id = R.id.lettersNineButton;
      Button lettersNineButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersNineButton == null) {
        break missingId;
      }

      id = R.id.lettersStarButton;
      Button lettersStarButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersStarButton == null) {
        break missingId;
      }

      id = R.id.zeroButton;
      Button zeroButton = ViewBindings.findChildViewById(rootView, id);
      if (zeroButton == null) {
        break missingId;
      }

      id = R.id.lettersPoundButton;
      Button lettersPoundButton = ViewBindings.findChildViewById(rootView, id);
      if (lettersPoundButton == null) {
        break missingId;
      }

      id = R.id.copilot;
      FragmentContainerView copilot = ViewBindings.findChildViewById(rootView, id);
      if (copilot == null) {
        break missingId;
      }

      id = R.id.message_input_layout;
      LinearLayout messageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageInputLayout == null) {
        break missingId;
      }

      id = R.id.smartRepliesContent;
      HorizontalScrollView smartRepliesContent = ViewBindings.findChildViewById(rootView, id);
      if (smartRepliesContent == null) {
        break missingId;
      }

      id = R.id.smartReplies;
      LinearLayout smartReplies = ViewBindings.findChildViewById(rootView, id);
      if (smartReplies == null) {
        break missingId;
      }

      // Since the variable type is View, this lookup cannot fail on class. It fails only when no
      // view carries the id.
      id = R.id.inputPanel;
      View inputPanel = ViewBindings.findChildViewById(rootView, id);
      if (inputPanel == null) {
        break missingId;
      }

      id = R.id.input;
      VoypMessageInput input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.speechButton;
      ImageView speechButton = ViewBindings.findChildViewById(rootView, id);
      if (speechButton == null) {
        break missingId;
      }

      id = R.id.buttonsBottom;
      LinearLayout buttonsBottom = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBottom == null) {
        break missingId;
      }

      id = R.id.callMute;
      FloatingActionButton callMute = ViewBindings.findChildViewById(rootView, id);
      if (callMute == null) {
        break missingId;
      }

      id = R.id.callHold;
      FloatingActionButton callHold = ViewBindings.findChildViewById(rootView, id);
      if (callHold == null) {
        break missingId;
      }

      id = R.id.callDialpad;
      FloatingActionButton callDialpad = ViewBindings.findChildViewById(rootView, id);
      if (callDialpad == null) {
        break missingId;
      }

      id = R.id.callCopilot;
      FloatingActionButton callCopilot = ViewBindings.findChildViewById(rootView, id);
      if (callCopilot == null) {
        break missingId;
      }

      id = R.id.callReply;
      FloatingActionButton callReply = ViewBindings.findChildViewById(rootView, id);
      if (callReply == null) {
        break missingId;
      }

      id = R.id.callBluetooth;
      FloatingActionButton callBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (callBluetooth == null) {
        break missingId;
      }

      id = R.id.callHeadset;
      FloatingActionButton callHeadset = ViewBindings.findChildViewById(rootView, id);
      if (callHeadset == null) {
        break missingId;
      }

      id = R.id.callEarPiece;
      FloatingActionButton callEarPiece = ViewBindings.findChildViewById(rootView, id);
      if (callEarPiece == null) {
        break missingId;
      }

      // The audio route buttons (bluetooth, headset, earpiece, speaker) are all required views.
      // Any of them the screen does not use must still be present in the layout, for example
      // hidden, or bind throws.
      id = R.id.callSpeaker;
      FloatingActionButton callSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (callSpeaker == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.callAnswer;
      MaterialButton callAnswer = ViewBindings.findChildViewById(rootView, id);
      if (callAnswer == null) {
        break missingId;
      }

      id = R.id.callHangup;
      MaterialButton callHangup = ViewBindings.findChildViewById(rootView, id);
      if (callHangup == null) {
        break missingId;
      }

      id = R.id.callDelete;
      MaterialButton callDelete = ViewBindings.findChildViewById(rootView, id);
      if (callDelete == null) {
        break missingId;
      }

      id = R.id.callRestart;
      MaterialButton callRestart = ViewBindings.findChildViewById(rootView, id);
      if (callRestart == null) {
        break missingId;
      }

      // This is the last of the 51 child lookups. Only when it succeeds does control reach the
      // constructor call.
      id = R.id.callButton;
      MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order exactly. The cast makes a
      // non-LinearLayout root fail here, after all child lookups have passed.
      return new CallActivityBinding((LinearLayout) rootView, back, contactImage, titleText, callName, callNumber, callStatus, progressBar, audioVisualizer, copilotLayout, copilotSummary, callSuggestionsContent, callSuggestions, scrollContainer, messagesList, messagesEmptyList, dialpad, lettersOneButton, lettersTwoButton, lettersThreeButton, lettersFourButton, lettersFiveButton, lettersSixButton, lettersSevenButton, lettersEightButton, lettersNineButton, lettersStarButton, zeroButton, lettersPoundButton, copilot, messageInputLayout, smartRepliesContent, smartReplies, inputPanel, input, speechButton, buttonsBottom, callMute, callHold, callDialpad, callCopilot, callReply, callBluetooth, callHeadset, callEarPiece, callSpeaker, buttons, callAnswer, callHangup, callDelete, callRestart, callButton);
    }
    // Turns the numeric id back into its resource name, in the form package:id/name. For example,
    // a layout lacking the back view yields a name ending in id/back.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing NullPointerException, never by returning null, so
    // callers of bind and inflate need no null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
