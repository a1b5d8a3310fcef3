package it.blub.daily.util.common;

import app.backup.model.BackupOption;

import it.blub.daily.data.albums.AlbumRepository;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {

    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    /**
     * 12-hour format, for example "02:30 PM".
     */
    private static final DateTimeFormatter time12Formatter = DateTimeFormat.forPattern("hh:mm aa");
    private static final DateTimeFormatter longDateFormatter = DateTimeFormat.forPattern("dd. MMMM yyyy");
    private static final DateTimeFormatter numericDateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    private static final DateTimeFormatter textDateFormatter = DateTimeFormat.forPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter usDateFormatter = DateTimeFormat.forPattern("MM-dd-yyyy");

    /**
     * These labels must match the keys in optionsByName and the label stored in metadata.
     */
    private static DateFormatOption defaultOption = new DateFormatOption("Default", longDateFormatter, numericDateFormatter);
    private static DateFormatOption usOption = new DateFormatOption("US", textDateFormatter, usDateFormatter);

    private static Map<String, DateFormatOption> optionsByName = new HashMap<>();
    static {
        optionsByName.put("Default", defaultOption);
        optionsByName.put("US", usOption);
    }

    public static DateFormatOption[] getFormatOptions() {
        // A new array is returned on each call, always with Default first and US second.
        return new DateFormatOption[] { defaultOption, usOption };
    }

    public static DateFormatOption getSelectedOption() {
        BackupOption mc = AlbumRepository.getInstance().requireMetadata();
        DateFormatOption tmp = null;
        if (mc.getLabel() != null) {
            tmp = optionsByName.get(mc.getLabel());
        }
        // A null or unknown label falls back to Default.
        return tmp != null ? tmp : defaultOption;
    }

    public static DateTimeFormatter getTimeFormatter() {
        BackupOption albumConfig = AlbumRepository.getInstance().requireMetadata();
        // A true metadata.isEnabled() selects 24-hour "HH:mm", for example 14:30. False selects
        // the 12-hour format.
        return albumConfig.isEnabled() ? timeFormatter : time12Formatter;
    }
}
