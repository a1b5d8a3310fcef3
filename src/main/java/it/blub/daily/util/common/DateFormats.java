/*
 * Provides the app's date and time formatters, chosen by the date format name and 24-hour flag
 * stored in the repository's app metadata. Two date options, "Default" and "US", are registered
 * under those names for lookup. Both selection methods require the metadata to be present.
 */
package it.blub.daily.util.common;

import app.backup.model.AppMetadata;

import it.blub.daily.data.albums.AlbumRepository;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {

    /**
     * Joda-Time formatters are immutable and thread-safe, so these shared static instances can
     * serve every caller.
     */
    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter time12Formatter = DateTimeFormat.forPattern("hh:mm aa");
    private static final DateTimeFormatter longDateFormatter = DateTimeFormat.forPattern("dd. MMMM yyyy");
    private static final DateTimeFormatter numericDateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    private static final DateTimeFormatter textDateFormatter = DateTimeFormat.forPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter usDateFormatter = DateTimeFormat.forPattern("MM-dd-yyyy");

    private static DateFormatOption defaultOption = new DateFormatOption("Default", longDateFormatter, numericDateFormatter);
    private static DateFormatOption usOption = new DateFormatOption("US", textDateFormatter, usDateFormatter);

    private static Map<String, DateFormatOption> optionsByName = new HashMap<>();
    static {
        optionsByName.put("Default", defaultOption);
        optionsByName.put("US", usOption);
    }

    public static DateFormatOption[] getFormatOptions() {
        return new DateFormatOption[] { defaultOption, usOption };
    }

    public static DateFormatOption getSelectedOption() {
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        DateFormatOption option = null;
        if (metadata.getDateFormat() != null) {
            option = optionsByName.get(metadata.getDateFormat());
        }
        // A stored name that is unset or not in the map falls back to the "Default" option.
        return option != null ? option : defaultOption;
    }

    public static DateTimeFormatter getTimeFormatter() {
        AppMetadata metadata = AlbumRepository.getInstance().requireMetadata();
        // A true metadata.isUse24HourTime() selects 24-hour "HH:mm", for example 14:30. False
        // selects the 12-hour format.
        return metadata.isUse24HourTime() ? timeFormatter : time12Formatter;
    }
}
