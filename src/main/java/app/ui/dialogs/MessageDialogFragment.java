package app.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.binding.DialogFragmentOkBinding;

import it.blub.daily.main.homescreen.BackPressListener;
import it.blub.daily.main.homescreen.HomescreenActivity;

/**
 * Message screen with a header, a text, OK and an optional Cancel. HomescreenActivity adds it into
 * the fragment container, so it removes itself there. OK reports to the target fragment, or without
 * one to the activity with the request code; Cancel only closes. Back answers as Cancel, or as OK where
 * OK is the only button.
 */
public class MessageDialogFragment extends Fragment implements BackPressListener {
    private static final String KEY_TITLE = "MessageDialogTitle";
    private static final String KEY_TEXT = "MessageDialogText";
    private static final String KEY_OK_ONLY = "MessageDialogOkOnly";
    private static final String KEY_REQUEST_CODE = "MessageDialogRequestCode";

    private DialogFragmentOkBinding binding;

    public static MessageDialogFragment newInstance(String title, String text, boolean okOnly) {
        return newInstanceWithRequestCode(title, text, okOnly, null);
    }

    /**
     * A null code means the activity gets no result.
     */
    public static MessageDialogFragment newInstanceWithRequestCode(String title, String text, boolean okOnly, Integer code) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, text);
        args.putBoolean(KEY_OK_ONLY, okOnly);
        if (code != null) {
            args.putInt(KEY_REQUEST_CODE, code);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void onOkClicked(View view) {
        // Read before the removal, which detaches this fragment from its manager and activity.
        Fragment target = getTargetFragment();
        int targetRequestCode = getTargetRequestCode();
        HomescreenActivity activity = (HomescreenActivity) getActivity();
        activity.removeFragment(this);

        if (target instanceof ResultListener) {
            ((ResultListener) target).onResult(targetRequestCode);
        } else if (target != null) {
            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
        } else if (requireArguments().containsKey(KEY_REQUEST_CODE)) {
            ((ResultListener) activity).onResult(requireArguments().getInt(KEY_REQUEST_CODE));
        }
    }

    private void onCancelClicked(View view) {
        ((HomescreenActivity) getActivity()).removeFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        if (requireArguments().getBoolean(KEY_OK_ONLY)) {
            onOkClicked(null);
        } else {
            onCancelClicked(null);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentOkBinding.inflate(inflater, container, false);

        binding.tvHeader.setText(requireArguments().getString(KEY_TITLE));
        binding.tvText.setText(requireArguments().getString(KEY_TEXT));
        if (requireArguments().getBoolean(KEY_OK_ONLY)) {
            binding.btnCancel.setVisibility(View.GONE);
        }
        binding.btnOk.setOnClickListener(this::onOkClicked);
        binding.btnCancel.setOnClickListener(this::onCancelClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * Gets the request code when OK is pressed.
     */
    public interface ResultListener {
        void onResult(int requestCode);
    }
}
