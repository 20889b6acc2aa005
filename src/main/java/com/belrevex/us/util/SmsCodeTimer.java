/*
 * Countdown that drives a verification-code TextView: the three-argument constructor shows the
 * initial prompt, each tick disables the view and shows the whole seconds left, and finishing
 * re-enables it with the resend look. state is 0 before any tick, 1 while counting and 2 after
 * finishing, so the tick styling is applied once per run. getSeconds reads the remaining count
 * back out of the view's text.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.belrevex.us.R;

public class SmsCodeTimer extends CountDownTimer {

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks
     */
    public SmsCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    private TextView textView;
    private Context context;
    private int state;

    public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = this.textView.getContext();
        this.state = 0;
        this.textView.setText("获取验证码");
        this.textView.setBackgroundResource(R.mipmap.get_verify_num);
        this.textView.setClickable(true);
        this.textView.setEnabled(true);
    }


    @Override
    public void onFinish() {
        state = 2;
        this.textView.setText("重新发送");
        this.textView.setTextColor(context.getResources().getColor(R.color.color_yellow));
        this.textView.setBackgroundResource(R.mipmap.resend_verify_num);
        this.textView.setClickable(true);
        this.textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.textView.setClickable(false);
        this.textView.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows "59s".
        this.textView.setText(millisUntilFinished / 1000 + "s");
        // Background and text colour are set only on the first tick of a run; later ticks change
        // just the text.
        if (state != 1) {
            this.textView.setBackgroundColor(context.getResources().getColor(R.color.black_40));
            this.textView.setTextColor(context.getResources().getColor(R.color.white));
        }
        state = 1;
    }


    public long getSeconds() {
        String text = this.textView.getText().toString();
        // Drops the trailing "s" and parses the rest: "42s" yields 42, while the prompt or resend
        // text fails to parse and yields 60.
        text = text.substring(0, text.length() - 1);
        long result = 60;
        try {
            result = Long.parseLong(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
