package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;

/**
 * Binding for pop_select_ocr_mode, the popup that picks what a captured picture is used for:
 * recognise text, solve the question or check work. Each row shows a tick when it is chosen.
 */
public final class CapturePopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flCorrect;

  @NonNull
  public final FrameLayout flOCRPic;

  @NonNull
  public final FrameLayout flSolveQuestion;

  @NonNull
  public final ImageView ivCorrect;

  @NonNull
  public final ImageView ivOCRPic;

  @NonNull
  public final ImageView ivSolveQuestion;

  private CapturePopupBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flCorrect,
      @NonNull FrameLayout flOCRPic, @NonNull FrameLayout flSolveQuestion,
      @NonNull ImageView ivCorrect, @NonNull ImageView ivOCRPic,
      @NonNull ImageView ivSolveQuestion) {
    this.rootView = rootView;
    this.flCorrect = flCorrect;
    this.flOCRPic = flOCRPic;
    this.flSolveQuestion = flSolveQuestion;
    this.ivCorrect = ivCorrect;
    this.ivOCRPic = ivOCRPic;
    this.ivSolveQuestion = ivSolveQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CapturePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CapturePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pop_select_ocr_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CapturePopupBinding bind(@NonNull View rootView) {
    int id = R.id.flCorrect;
    FrameLayout flCorrect = ViewBindings.findChildViewById(rootView, id);
    if (flCorrect != null) {
      id = R.id.flOCRPic;
      FrameLayout flOCRPic = ViewBindings.findChildViewById(rootView, id);
      if (flOCRPic != null) {
        id = R.id.flSolveQuestion;
        FrameLayout flSolveQuestion = ViewBindings.findChildViewById(rootView, id);
        if (flSolveQuestion != null) {
          id = R.id.ivCorrect;
          ImageView ivCorrect = ViewBindings.findChildViewById(rootView, id);
          if (ivCorrect != null) {
            id = R.id.ivOCRPic;
            ImageView ivOCRPic = ViewBindings.findChildViewById(rootView, id);
            if (ivOCRPic != null) {
              id = R.id.ivSolveQuestion;
              ImageView ivSolveQuestion = ViewBindings.findChildViewById(rootView, id);
              if (ivSolveQuestion != null) {
                return new CapturePopupBinding((LinearLayout) rootView, flCorrect, flOCRPic,
                    flSolveQuestion, ivCorrect, ivOCRPic, ivSolveQuestion);
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
