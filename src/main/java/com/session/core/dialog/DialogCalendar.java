package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garraria.AppResources;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog with a single OK button. The picker is created in getContentView during the
 * superclass constructor.
 */
public class DialogCalendar extends AbstractTitleDialogView {
    DatePicker picker;
    TextView buttonOk;
    ICallback callback;

    public interface ICallback {
        void onSelectDate(Date date);
    }

    public DialogCalendar(Context context) {
        super(context);
        setTitle(AppResources.getStr("select_date"));
        buttonOk = addTextButton(AppResources.getStr("ok").toUpperCase());
        // Without a callback, OK does nothing and the dialog stays open.
        buttonOk.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSelectDate(getDateFromDatePicker(picker));
                DialogCalendar.this.hide();
            }
        });
    }

    /**
     * Month is zero-based in both DatePicker and Calendar, so it passes through unchanged. The
     * time of day comes from the current moment, not midnight.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Override public View getContentView() {
        picker = new DatePicker(getContext());
        return picker;
    }

    @Override public void createDialogBundle(Bundle outBundle) {}

    @Override public void setDialogBundle(Bundle savedInstanceState) {}

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void setDate(Date date) {
        // A null date leaves the picker on its current value.
        if (date == null) return;
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        picker.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));

    }

}
