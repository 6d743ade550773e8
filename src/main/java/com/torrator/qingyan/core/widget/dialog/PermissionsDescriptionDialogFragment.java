/*
 * Shows a full-screen dialog that explains a permission, with a title and details text passed
 * through the arguments. showInParent and showInManager replace any fragment already under the
 * same tag and show a new instance synchronously. The instance is retained. onCreateDialog reuses
 * the built dialog until its owner activity differs from the current one, then builds a new one
 * and fills the texts again from the retained fields.
 */
package com.torrator.qingyan.core.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.ScreenUtils;

import com.torrator.qingyan.core.widget.R;

public class PermissionsDescriptionDialogFragment extends DialogFragment {

    public Dialog dialog;
    public String title;
    public String details;
    public TextView titleView;
    public TextView detailsView;

    /**
     * Title and details go into the arguments, and onCreate copies them into fields.
     */
    public static PermissionsDescriptionDialogFragment newInstance(String title, String details) {
        PermissionsDescriptionDialogFragment fragment = new PermissionsDescriptionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("param_permission_info_title", title);
        bundle.putString("param_permission_info_details", details);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static PermissionsDescriptionDialogFragment showInParent(Fragment parentFragment,String title,
                                                                    String details,String tag) {
        // parentFragment must be non-null, because it is dereferenced directly.
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        return showInManager(fragmentManager,title,details,tag);
    }

    /**
     * Returns null when no manager is given or its state is already saved. A non-null fragment returned for
     * the tag is dismissed and handed to a transaction before showNow adds the new instance under
     * the same tag.
     */
    public static PermissionsDescriptionDialogFragment showInManager(FragmentManager fragmentManager,String title,
                                                                     String details,String tag) {
        if (fragmentManager == null) {
            return null;
        }
        if (fragmentManager.isStateSaved()) {
            return null;
        }
        PermissionsDescriptionDialogFragment fragmentByTag = (PermissionsDescriptionDialogFragment)
                fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fragmentByTag.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                // commitNow removes the old fragment synchronously, freeing the tag before showNow
                // reuses it.
                transaction.remove(fragmentByTag).commitNow();
            }
        }
        PermissionsDescriptionDialogFragment fragment = newInstance(title, details);
        fragment.showNow(fragmentManager,tag);
        return  fragment;
    }


    /**
     * Requires initView to have found both text views first.
     */
    public final void bindData(){
        titleView.setText(title);
        detailsView.setText(details);
    }

    public final void initView(View view) {
        titleView = view.findViewById(R.id.tv_permission_desc_title);
        detailsView = view.findViewById(R.id.tv_permission_desc_details);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Closes at once when no activity is available to host the dialog.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a missing key leaves the field null.
        title = getArguments().getString("param_permission_info_title");
        details = getArguments().getString("param_permission_info_details");
        setCancelable(true);
        // Retaining keeps title, details and the dialog field across a configuration change, and
        // the owner check in onCreateDialog then forces a rebuild.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per activity and reused while the instance is retained; only the system UI flags are
        // reapplied on later calls. There is no onStart override here, so this dialog keeps the
        // 0.5 dim.
        if (dialog == null || dialog.getOwnerActivity() != getActivity()) {
            dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            // Recording the owner is what lets the check above tell that the activity has changed
            // since the dialog was built.
            dialog.setOwnerActivity(getActivity());
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A window feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_permission_desc, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            final Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL; // 上方，居中
            attributes.width = ScreenUtils.getScreenWidth(getActivity());
            attributes.height = ScreenUtils.getScreenHeight(getActivity());
            attributes.alpha = 1;
            attributes.dimAmount = 0.5f;
            dialogWindow.setAttributes(attributes);
            // initView must run before bindData so the text views exist when the texts are set.
            initView(view);
            bindData();
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }
}
