/*
 * Holds typed references to the views of the activity_llj_call layout, so callers use final fields
 * instead of repeated id lookups. Either inflate overload builds the view tree and passes its root
 * to bind. bind is also the entry point when the tree was inflated elsewhere: it finds each
 * required child by id, casts it to the field's type and passes all of them to the constructor.
 * The only state is the set of final fields fixed at construction. If a required view cannot be
 * found, bind throws before any binding object exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.R;
import com.torrator.qingyan.call.View.DebugInfoListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is non-null once bind returns, because bind calls the constructor only after all
 * twenty-one child lookups have succeeded.
 */
public final class CallBinding implements ViewBinding {
  /**
   * The layout's top-level view, which is the same object passed to bind and returned by getRoot;
   * every other field is a descendant of it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout agoraContainer;

  @NonNull
  public final DebugInfoListView debugView;

  @NonNull
  public final ImageView ivInitLoading;

  @NonNull
  public final ImageView ivLotteryAnim;

  @NonNull
  public final ImageView ivMusicAnim;

  @NonNull
  public final ImageView ivMusicSwitch;

  @NonNull
  public final ImageView ivQuit;

  @NonNull
  public final ImageView ivRecording;

  @NonNull
  public final FrameLayout llRecord;

  /**
   * Bound from the id player_view, so a missing-view message names player_view rather than this
   * field's name.
   */
  @NonNull
  public final PlayerView playerView;

  /**
   * Typed only as View, so bind applies no cast and accepts any view class that carries this id.
   */
  @NonNull
  public final View radioClickRegion;

  @NonNull
  public final View topGuideView;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvRecording;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvToast;

  @NonNull
  public final View viewTipsArea;

  @NonNull
  public final View viewVoiceInput;

  @NonNull
  public final LottieAnimationView voiceAnim;

  @NonNull
  public final ImageView voiceStatic;

  @NonNull
  public final LottieAnimationView waterAnim;

  /**
   * Stores the given views without checking them; the non-null guarantee comes only from bind, so
   * a direct caller must supply every view itself.
   */
  public CallBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout agoraContainer,
      @NonNull DebugInfoListView debugView, @NonNull ImageView ivInitLoading,
      @NonNull ImageView ivLotteryAnim, @NonNull ImageView ivMusicAnim,
      @NonNull ImageView ivMusicSwitch, @NonNull ImageView ivQuit, @NonNull ImageView ivRecording,
      @NonNull FrameLayout llRecord, @NonNull PlayerView playerView,
      @NonNull View radioClickRegion, @NonNull View topGuideView, @NonNull TextView tvError,
      @NonNull TextView tvRecording, @NonNull TextView tvRetry, @NonNull TextView tvToast,
      @NonNull View viewTipsArea, @NonNull View viewVoiceInput,
      @NonNull LottieAnimationView voiceAnim, @NonNull ImageView voiceStatic,
      @NonNull LottieAnimationView waterAnim) {
    this.rootView = rootView;
    this.agoraContainer = agoraContainer;
    this.debugView = debugView;
    this.ivInitLoading = ivInitLoading;
    this.ivLotteryAnim = ivLotteryAnim;
    this.ivMusicAnim = ivMusicAnim;
    this.ivMusicSwitch = ivMusicSwitch;
    this.ivQuit = ivQuit;
    this.ivRecording = ivRecording;
    this.llRecord = llRecord;
    this.playerView = playerView;
    this.radioClickRegion = radioClickRegion;
    this.topGuideView = topGuideView;
    this.tvError = tvError;
    this.tvRecording = tvRecording;
    this.tvRetry = tvRetry;
    this.tvToast = tvToast;
    this.viewTipsArea = viewTipsArea;
    this.viewVoiceInput = viewVoiceInput;
    this.voiceAnim = voiceAnim;
    this.voiceStatic = voiceStatic;
    this.waterAnim = waterAnim;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout parameters here.
    // The addView below does the attaching, and it needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_llj_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child still throws while the root is already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static CallBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks straight out of this labelled block to the throw below, skipping
    // the constructor, and id still holds the id that failed.
    missingId: {
      id = R.id.agoraContainer;
      // findChildViewById searches the descendants of rootView. The cast throws ClassCastException
      // if a view carries this id but is not a FrameLayout.
      FrameLayout agoraContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (agoraContainer == null) {
        break missingId;
      }

      id = R.id.debugView;
      DebugInfoListView debugView = (DebugInfoListView) ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      id = R.id.ivInitLoading;
      ImageView ivInitLoading = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInitLoading == null) {
        break missingId;
      }

      id = R.id.ivLotteryAnim;
      ImageView ivLotteryAnim = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLotteryAnim == null) {
        break missingId;
      }

      id = R.id.ivMusicAnim;
      ImageView ivMusicAnim = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMusicAnim == null) {
        break missingId;
      }

      id = R.id.ivMusicSwitch;
      ImageView ivMusicSwitch = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMusicSwitch == null) {
        break missingId;
      }

      id = R.id.ivQuit;
      ImageView ivQuit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQuit == null) {
        break missingId;
      }

      id = R.id.ivRecording;
      ImageView ivRecording = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRecording == null) {
        break missingId;
      }

      id = R.id.llRecord;
      FrameLayout llRecord = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (llRecord == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.radioClickRegion;
      View radioClickRegion = ViewBindings.findChildViewById(rootView, id);
      if (radioClickRegion == null) {
        break missingId;
      }

      id = R.id.topGuideView;
      View topGuideView = ViewBindings.findChildViewById(rootView, id);
      if (topGuideView == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvRecording;
      TextView tvRecording = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRecording == null) {
        break missingId;
      }

      id = R.id.tvRetry;
      TextView tvRetry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.tvToast;
      TextView tvToast = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvToast == null) {
        break missingId;
      }

      id = R.id.viewTipsArea;
      View viewTipsArea = ViewBindings.findChildViewById(rootView, id);
      if (viewTipsArea == null) {
        break missingId;
      }

      id = R.id.viewVoiceInput;
      View viewVoiceInput = ViewBindings.findChildViewById(rootView, id);
      if (viewVoiceInput == null) {
        break missingId;
      }

      id = R.id.voiceAnim;
      LottieAnimationView voiceAnim = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (voiceAnim == null) {
        break missingId;
      }

      id = R.id.voiceStatic;
      ImageView voiceStatic = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (voiceStatic == null) {
        break missingId;
      }

      id = R.id.waterAnim;
      LottieAnimationView waterAnim = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (waterAnim == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The root cast throws
      // ClassCastException if the layout's top view is not a ConstraintLayout.
      return new CallBinding((ConstraintLayout) rootView, agoraContainer, debugView, ivInitLoading,
          ivLotteryAnim, ivMusicAnim, ivMusicSwitch, ivQuit, ivRecording, llRecord, playerView,
          radioClickRegion, topGuideView, tvError, tvRecording, tvRetry, tvToast, viewTipsArea,
          viewVoiceInput, voiceAnim, voiceStatic, waterAnim);
    }
    // getResourceName turns the failed id into its package:type/entry name; for example, a missing
    // player_view gives a message ending in id/player_view. Only the first missing view, in lookup
    // order, is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
