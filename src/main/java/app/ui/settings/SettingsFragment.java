/*
 * Settings screen that wires two row buttons to its controls. The 24-hour row flips the switch and
 * sends the new value to the presenter; the date-format row opens the spinner by code. The
 * presenter fills both controls through setToggleChecked and populateSpinner, and spinner choices
 * go back through selectOption. All control access goes through the binding, so these methods only
 * work while the view exists.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.base.BaseViewFragment;
import app.ui.binding.CustomizeFragmentBinding;

import java.util.ArrayList;

/**
 * Settings screen with the 24-hour toggle and the date-format spinner. The presenter pushes the
 * initial values when it attaches.
 */
public class SettingsFragment extends BaseViewFragment<SettingsPresenter, SettingsState> {
    private CustomizeFragmentBinding binding;

    private void onSpinnerClick(View view) {
        openSpinner();
    }

    /**
     * The state is always set here; createPresenter refuses a null state.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setState(new SettingsState());
        return fragment;
    }

    private void onToggleClick(View view) {
        toggleSetting();
    }

    public void toggleSetting() {
        // The switch is flipped first and its checked value read back, so the presenter gets what
        // is shown: an unchecked switch becomes checked and setUse24HourTime(true) is called.
        setToggleChecked(!binding.switch24hFormat.isChecked());
        getPresenter().setUse24HourTime(binding.switch24hFormat.isChecked());
    }

    public void openSpinner() {
        // Opens the spinner's dropdown as if the spinner itself were tapped.
        binding.spinnerDateFormat.performClick();
    }

    void setToggleChecked(boolean checked) {
        binding.switch24hFormat.setChecked(checked);
    }

    /**
     * Positions in content line up with DateFormats.getFormatOptions(), since the presenter builds
     * the list in that order; selected is a position in that list.
     */
    void populateSpinner(ArrayList<String> content, Integer selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.requireContext(), android.R.layout.simple_spinner_item, content);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerDateFormat.setAdapter(adapter);
        // The listener is only attached when the label of the format in use matched one of the
        // options.
        if (selected != null) {
            binding.spinnerDateFormat.setSelection(selected);
            binding.spinnerDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is passed on as an index into the format options, which the
                    // presenter turns into the stored label.
                    getPresenter().selectOption(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CustomizeFragmentBinding.inflate(inflater, container, false);

        binding.btn24hFormat.setOnClickListener(view -> onToggleClick(view));
        binding.btnDateFormat.setOnClickListener(view -> onSpinnerClick(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared so no view is held after destruction; calls that use binding must not come after
        // this.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public SettingsPresenter createPresenter(SettingsState state) {
        if (state == null) {
            throw new IllegalArgumentException("State may not be null");
        }
        return new SettingsPresenter(state);
    }
}
