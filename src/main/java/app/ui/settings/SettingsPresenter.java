package app.ui.settings;

import app.backup.model.AppMetadata;
import app.base.Presenter;

import it.blub.daily.data.albums.AlbumRepository;
import it.blub.daily.util.common.DateFormatOption;
import it.blub.daily.util.common.DateFormats;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class SettingsPresenter extends Presenter<SettingsFragment, SettingsState> {
    SettingsPresenter(SettingsState state) {
        super(state);
    }

    @Override
    protected void onAttached() {
        SettingsFragment view = getView();
        if (view != null) {
            // Toggle and spinner are both read from the app metadata.
            AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
            view.setToggleChecked(metadata.isUse24HourTime());
            String label = DateFormats.getSelectedOption().getLabel();
            DateFormatOption[] formats = DateFormats.getFormatOptions();
            ArrayList<String> content = new ArrayList<String>(formats.length);
            Integer selectedEntry = null;
            LocalDate dateExample = new LocalDate();
            for (int idx = 0; idx < formats.length; ++idx) {
                DateFormatOption option = formats[idx];
                // The loop does not break, so the last option whose label matches wins. The label
                // is that of the option in use, which is Default while none is stored.
                if (label != null && label.equals(option.getLabel())) {
                    selectedEntry = idx;
                }
                // Each item is the label followed by today's date printed in that format, for
                // example "label (formatted today)".
                content.add(String.format("%s (%s)", option.getLabel(), option.getTextFormatter().print(dateExample)));
            }
            view.populateSpinner(content, selectedEntry);
        }
    }

    void setUse24HourTime(boolean use24HourTime) {
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        // The metadata is rewritten as a whole. Every field is copied from the current value and
        // only the 24-hour flag changes.
        AlbumRepository.getInstance().updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), metadata.getDateFormat(), use24HourTime);
    }

    void selectOption(int index) {
        DateFormatOption[] formats = DateFormats.getFormatOptions();
        // The index is a spinner position. It is valid because the spinner was filled from this
        // same array in the same order.
        DateFormatOption option = formats[index];
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        AlbumRepository.getInstance().updateMetadataFromState(metadata.getVersion(), metadata.getFirstUse(), metadata.getFirstUpgradeDone(), metadata.getReminderSettings(), option.getLabel(), metadata.isUse24HourTime());
    }
}
