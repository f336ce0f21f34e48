/*
 * Opens a date-time picker and, when the user confirms a date, passes the milliseconds since the
 * epoch as a decimal string, together with a formatted form of the same instant, to
 * ChooseTimeListener.
 */
package com.evtelin.signature.view.dialog;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.evtelin.signature.util.TimeUtil;

import java.util.Date;

public class TimePickDialog {

    public static void showTime(Context context, final ChooseTimeListener chooseTimeListener) {
        new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                long time = date.getTime();
                String timeStamp = String.valueOf(time);
                // Formats the same millisecond value with TimeUtil.stampTime2FormatNoS.
                String timeStr = TimeUtil.stampTime2FormatNoS(time);

                // With a null listener the selection is dropped without error.
                if (chooseTimeListener != null) {
                    chooseTimeListener.chooseTimeCallBack(timeStamp, timeStr);
                }
            }
        }).build().show();
    }

    /**
     * 选择好时间的回调
     */
    public interface ChooseTimeListener {
        //timeStamp 毫秒时间戳
        //timeStr 日期格式
        void chooseTimeCallBack(String timeStamp, String timeStr);
    }
}
