/*
 * Shows a one-line text editor in HomescreenActivity's container and returns the typed text to the
 * fragment set as its target. newInstance puts the title and starting value into the arguments,
 * onCreateView reads them into the views and wires both buttons, and every button press or back
 * press ends with removeFragment on the activity.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.binding.DialogSingleEditTextBinding;

import it.blub.daily.main.homescreen.BackPressListener;
import it.blub.daily.main.homescreen.HomescreenActivity;

/**
 * Asks for one line of text. OK hands the text to the target fragment's onActivityResult as the
 * String extra "REQUEST_RESULT"; Cancel and back only close.
 */
public class TextEditFragment extends Fragment implements BackPressListener {
    /**
     * Argument keys, whose values the fragment's arguments Bundle keeps when the fragment is
     * recreated.
     */
    private static final String KEY_TITLE = "TextEditTitle";
    private static final String KEY_VALUE = "TextEditValue";

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside that span.
     */
    private DialogSingleEditTextBinding binding;

    public static TextEditFragment newInstance(String title, String initialValue) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_VALUE, initialValue);
        fragment.setArguments(args);
        return fragment;
    }

    private void onOkClicked(View view) {
        // Read before the removal, which detaches this fragment from its manager.
        Fragment target = getTargetFragment();
        int targetRequestCode = getTargetRequestCode();
        // The text is read before removal, since the binding is cleared in onDestroyView and may
        // then be null.
        Intent intent = new Intent();
        intent.putExtra("REQUEST_RESULT", binding.etInput.getText().toString());
        ((HomescreenActivity) getActivity()).removeFragment(this);

        // With no target fragment, the entered text is discarded.
        if (target != null) {
            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent);
        }
    }

    private void onCancelClicked(View view) {
        ((HomescreenActivity) getActivity()).removeFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like Cancel, so the edited text is dropped.
        onCancelClicked(null);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogSingleEditTextBinding.inflate(inflater, container, false);

        binding.tvHeader.setText(requireArguments().getString(KEY_TITLE));
        binding.etInput.setText(requireArguments().getString(KEY_VALUE));
        binding.btnOk.setOnClickListener(this::onOkClicked);
        binding.btnCancel.setOnClickListener(this::onCancelClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
