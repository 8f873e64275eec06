/*
 * Lets the user pick one day across two calendar views. The first runs from today to the end of
 * this month. The second runs from the first of next month up to today's day-of-month. A click in
 * either view clears the other view's selection and goes to showSelectedDate, which updates the
 * header and stores the day as a zero-padded year-month-day string. Done returns that string under
 * "select_date". initView must run before initData, because initData writes to the views it looks
 * up.
 */
package cn.dalbevia.marsroom.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

public class CalendarSelectorActivity extends BaseActivity implements View.OnClickListener {

    TextView monthDayView;
    TextView yearView;
    TextView lunarView;
    CalendarView currentMonthView;
    CalendarView nextMonthView;

    /**
     * Stays null until the first click, because showSelectedDate returns early for non-click
     * callbacks.
     */
    private String selectedDate;
    private String initialDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_selector);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.calendar_selector_done).setOnClickListener(this);
        findViewById(R.id.calendar_selector_back).setOnClickListener(this);
        monthDayView = findViewById(R.id.tv_month_day);
        yearView = findViewById(R.id.tv_year);
        lunarView = findViewById(R.id.tv_lunar);
        currentMonthView = findViewById(R.id.calendar_selector_current_mouth);
        nextMonthView = findViewById(R.id.calendar_selector_next_mouth);

        currentMonthView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only a click clears the other view, so one day stays selected across both views.
                if (isClick) {
                    nextMonthView.clearSingleSelect();
                }
                showSelectedDate(calendar, isClick);
            }
        });
        nextMonthView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                if (isClick) {
                    currentMonthView.clearSingleSelect();
                }
                showSelectedDate(calendar, isClick);
            }
        });

        nextMonthView.setWeeColor(0xFFF, 0xFFF);

        lunarView.setText(getString(R.string.today));
        nextMonthView.clearSingleSelect();
    }



    @Override
    protected void initData() {
        initialDate = getIntent().getStringExtra("select_date");
        // Today is read in GMT+08:00 and split on "-". The parts are taken as year, month and day,
        // so the format must keep that order.
        String today = DateUtil.formatToday(DateUtil.getTimeZone("GMT+08:00"));
        String[] values = today.split("-");
        String year = values[0];
        String month = values[1];
        String day = values[2];
        int mYear = Integer.parseInt(year);
        int mMonth = Integer.parseInt(month);
        int mDay = Integer.parseInt(day);
        yearView.setText(year);
        // The header starts on today without leading zeros, for example month 3 and day 15 shown
        // as 3 and 15 with their unit strings.
        monthDayView.setText(mMonth + getString(R.string.unit_mouth) + mDay + getString(R.string.unit_day));
        currentMonthView.setRange(mYear, mMonth, mDay, mYear, mMonth, 31);

        // On day 1 the current view already spans the whole month, so the second view is hidden.
        if (mDay == 1) {
            nextMonthView.setVisibility(View.GONE);
        } else {
            int nextYear = mYear;
            int nextMonth = mMonth + 1 ;
            // December rolls over to month 1 of the next year. For example, with day 15 in month
            // 12, the second view covers days 1 to 15 of month 1 of the following year.
            if (mMonth == 12) {
                nextYear += 1;
                nextMonth = 1;
            }
            nextMonthView.setRange(nextYear, nextMonth, 1, nextYear, nextMonth, mDay);
            nextMonthView.clearSingleSelect();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_selector_back:
                // Back always cancels, whatever was clicked. The transition call after finish
                // applies the exit animation.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0,R.anim.anime_drop_left);
                break;
            case R.id.calendar_selector_done:
                // A result is set only when a day was picked and it differs from the date passed
                // in. Otherwise the caller sees RESULT_CANCELED, the default. selectedDate stays
                // null until a click.
                if (selectedDate != null && !TextUtils.equals(selectedDate, initialDate)) {
                    Intent intent = new Intent();
                    intent.putExtra("select_date", selectedDate);
                    setResult(RESULT_OK, intent);
                }
                finish();
                overridePendingTransition(0,R.anim.anime_drop_left);
                break;
            default:
                break;
        }
    }

    public void showSelectedDate(Calendar calendar, boolean isClick) {
        if (!isClick) {
            return;
        }
        lunarView.setVisibility(View.VISIBLE);
        yearView.setVisibility(View.VISIBLE);
        monthDayView.setText(calendar.getMonth() + getString(R.string.unit_mouth) + calendar.getDay() + getString(R.string.unit_day));
        yearView.setText(String.valueOf(calendar.getYear()));
        lunarView.setText(calendar.getLunar());
        String year = calendar.getYear() + "";
        // Pads single-digit values, so month 3 and day 7 become "03" and "07" and the string
        // compares equal to a zero-padded date that was passed in.
        String month = (calendar.getMonth() >= 10 ? calendar.getMonth() + "" : "0" + calendar.getMonth());
        String day = (calendar.getDay() >= 10 ? calendar.getDay() + "" : "0" + calendar.getDay());
        selectedDate = year + "-" + month + "-" + day;
    }
}
