/*
 * Builds a month calendar in code and fills it with photo thumbnails once the presenter has loaded
 * them. onCreateView stacks a month title, a weekday header and one row per week, from the week
 * holding the 1st to the week holding the last day. Each cell of the shown month gets an inner
 * frame tagged with its date at midnight, holding a tagged image and a hidden count overlay, and
 * showDayEntries later finds cells by that tag. Taps and long presses on a cell go to the
 * presenter. cellColor must be set before any header or row is built.
 */
package it.blub.daily.calendar.timeline;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.model.PhotoEntry;

import app.base.BaseViewFragment;

import it.blub.daily.R;
import it.blub.daily.util.common.GlideHelper;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public class MonthFragment extends BaseViewFragment<MonthPresenter, MonthState> {

    /**
     * Cell background, read from resources at the start of onCreateView; the header and row
     * builders use it, so they must run after that assignment.
     */
    private int cellColor;

    private void onDayClicked(LocalDateTime time, View cell) {
        this.getPresenter().openDay(time);
    }

    /**
     * Returns the presenter's result; true marks the long press as consumed.
     */
    private boolean onDayLongClicked(LocalDateTime time, View cell) {
        //open details
        return this.getPresenter().onDayLongPress(time);
    }

    /**
     * The state carries month and album to createPresenter, which throws when no state is set.
     */
    public static MonthFragment newInstance(LocalDateTime time, String albumName) {
        MonthFragment fragment = new MonthFragment();
        fragment.setState(new MonthState(time, albumName));
        return fragment;
    }

    /**
     * Lays out one Monday-to-Sunday row for the week containing today; cells outside the
     * presenter's month stay as empty coloured frames with no listener.
     */
    private void addWeekRow(LinearLayout root, Context context, LocalDateTime today) {

        LinearLayout week = new LinearLayout(context);
        week.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        for (int day = 1; day <= 7; day++) {
            // Joda's ISO day numbers run from 1 for Monday to 7 for Sunday, so the column order
            // matches the header's array order. Since today is at midnight, date is too, which
            // lets showDayEntries find the cell with an equal key.
            var date = today.withDayOfWeek(day);
            FrameLayout layer = new FrameLayout(context);

            layer.setBackgroundColor(cellColor);
            layer.setPadding(1, 1, 1, 1);


            var params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            // The one-pixel margins let the black root background show through as grid lines.
            params.setMargins(1, 1, 1, 1);
            week.addView(layer, params);

            // True only when date falls in the same month and year as the presenter's month.
            if (!(date.getMonthOfYear() != this.getPresenter().getMonth().getMonthOfYear() ||
                    date.getYear() != this.getPresenter().getMonth().getYear())) {

                FrameLayout detailLayer = new FrameLayout(context);
                // This tag is the lookup key for showDayEntries, so it must equal the presenter's
                // midnight map keys.
                detailLayer.setTag(date);
                layer.addView(detailLayer, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                ImageView detailImg = new ImageView(context);
                detailImg.setTag("DAY_IV");
                detailLayer.addView(detailImg, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                TextView detailTxt = new TextView(context);
                detailTxt.setTag("DAY_TV");
                detailLayer.addView(detailTxt, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                detailTxt.setGravity(Gravity.CENTER);
                detailTxt.setBackgroundColor(Color.parseColor("#88FFFFFF"));
                // Stays hidden unless showDayEntries finds more than one photo for this day.
                detailTxt.setVisibility(View.INVISIBLE);


                detailLayer.setFocusable(true);
                detailLayer.setClickable(true);
                detailLayer.setOnClickListener((v) -> onDayClicked(date, v));
                detailLayer.setOnLongClickListener((v) -> onDayLongClicked(date, v));

                TextView dayNumTxt = new TextView(context);
                dayNumTxt.setGravity(Gravity.CENTER);
                var day_params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                day_params.gravity = Gravity.BOTTOM | Gravity.END;
                day_params.setMargins(1, 1, 1, 1);
                // Added after detailLayer, so FrameLayout draws the day number above the image, in
                // the bottom-end corner.
                layer.addView(dayNumTxt, day_params);
                dayNumTxt.setText(String.valueOf(date.getDayOfMonth()));
            }
        }
    }

    private void addWeekdayHeader(LinearLayout root, Context context) {
        // Only indexes 0 to 6 are read, in the same column order as the ISO days in addWeekRow.
        String[] weekDays = context.getResources().getStringArray(R.array.weekdays_short);

        LinearLayout firstWeek = new LinearLayout(context);
        firstWeek.setOrientation(LinearLayout.HORIZONTAL);

        for (int day = 0; day <= 6; day++) {
            TextView txt = new TextView(context);
            txt.setText(weekDays[day]);
            txt.setGravity(Gravity.CENTER_HORIZONTAL);
            txt.setBackgroundColor(cellColor);

            var params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(1, 1, 1, 1);
            firstWeek.addView(txt, params);
        }
        root.addView(firstWeek, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void addMonthHeader(LinearLayout root, Context context) {

        String[] months = context.getResources().getStringArray(R.array.months);
        TextView monthTxt = new TextView(context);
        monthTxt.setTextSize(15f);
        monthTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        monthTxt.setBackgroundColor(cellColor);
        monthTxt.setText(String.format("%s %s", months[this.getPresenter().getMonth().getMonthOfYear() - 1], this.getPresenter().getMonth().getYear()));
        monthTxt.setPadding(5, 5, 5, 5);

        var params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(1, 1, 1, 1);
        root.addView(monthTxt, params);
    }

    @Override
    public MonthPresenter createPresenter(MonthState savedInstance) {
        // A fragment built without newInstance has no state and cannot get a presenter.
        if (savedInstance == null)
            throw new IllegalStateException("Timeline state could not be restored!");
        return new MonthPresenter(savedInstance);
    }

    /**
     * Each map key is normalised to midnight and matched against the cell tags; keys with no cell
     * are skipped. The first entry's file becomes the thumbnail, and extra entries show as a
     * count, e.g. three photos give "+2".
     */
    public void showDayEntries(Map<LocalDateTime, List<PhotoEntry>> entries) {

        View root = this.getView();
        // There is no view when the async load finishes after the view has gone.
        if (root == null)
            return;
        for (var entry : entries.entrySet()) {
            View dayView = root.findViewWithTag(entry.getKey().withTime(0,0, 0,0));
            if (dayView != null) {

                ImageView dayDetailIV = dayView.findViewWithTag("DAY_IV");
                List<PhotoEntry> dayEntries = entry.getValue();
                // get(0) relies on each list holding at least one entry, which the presenter's
                // grouping ensures.
                GlideHelper.loadImage(dayDetailIV, dayEntries.get(0).getFile());

                if (dayEntries.size() > 1) {
                    TextView dayDetailTV = dayView.findViewWithTag("DAY_TV");
                    dayDetailTV.setText(String.format("+%s", (dayEntries.size() - 1)));
                    dayDetailTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = this.getContext();
        cellColor = this.getResources().getColor(R.color.white);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(this.getResources().getColor(R.color.black));

        addMonthHeader(root, context);
        addWeekdayHeader(root, context);

        var day = this.getPresenter().getMonth().withDayOfMonth(1).withTime(0,0, 0,0);
        // lastDay is the month's last day moved to Sunday of its week. For a 30-day month starting
        // on a Wednesday, rows begin on the 1st, 8th, 15th, 22nd and 29th; the next step lands
        // after the Sunday following the 30th, so there are five rows.
        var lastDay = this.getPresenter().getMonth().withDayOfMonth(this.getPresenter().getMonth().dayOfMonth().getMaximumValue())
                .withDayOfWeek(this.getPresenter().getMonth().dayOfWeek().getMaximumValue()).withTime(0,0, 0,0);

        for (; !day.isAfter(lastDay); day = day.plusWeeks(1)) {
            addWeekRow(root, context, day);
        }

        this.hideProgress();

        return root;
    }

}
