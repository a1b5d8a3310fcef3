/*
 * Pairs a display label with a text-style date formatter and a numeric one. toString returns the
 * label, so printing an option shows that label. Only the text formatter has a getter.
 */
package it.blub.daily.util.common;

import org.joda.time.format.DateTimeFormatter;

public class DateFormatOption {

    private String label;
    private DateTimeFormatter textFormatter;
    private DateTimeFormatter numericFormatter;

    public DateFormatOption(String label, DateTimeFormatter textFormatter, DateTimeFormatter numericFormatter) {
        this.label = label;
        this.textFormatter = textFormatter;
        this.numericFormatter = numericFormatter;
    }

    public DateTimeFormatter getTextFormatter() {
        return textFormatter;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
