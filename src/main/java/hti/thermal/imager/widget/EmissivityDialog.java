/*
 * Shows a slider dialog for picking an emissivity from 0.00 to 1.00 in steps of 0.01, and reports
 * the choice through the EmissivityEvenet callback. The four-argument constructor supplies the
 * starting value and the callback. onCreate builds the views and sets the slider from that value,
 * and each slider move updates mProgress and the label. Confirm passes mProgress back as a float
 * before dismissing, while cancel calls onCancel and dismisses.
 */
package hti.thermal.imager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import hti.thermal.imager.R;

public class EmissivityDialog extends Dialog {
    private Context context;
    private SeekBar seekBar;
    private TextView value;
    private TextView cancel;
    private TextView confirm;
    /**
     * Last slider value as a fraction, progress/100. It stays 0.0 when no starting value is given
     * and the slider is never moved, so confirm then reports 0.0.
     */
    private double mProgress;
    private Float emiss;
    private EmissivityEvenet evenet;

    public EmissivityDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public EmissivityDialog(@NonNull Context context, int themeResId, Float emiss, EmissivityEvenet evenet) {
        super(context, themeResId);
        this.context = context;
        this.emiss = emiss;
        this.evenet = evenet;
    }

    protected EmissivityDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_emissivity);

        seekBar = findViewById(R.id.seekbar_);
        seekBar.setMax(100);
        if(emiss != null) {
            // The cast truncates toward zero, so a starting value of 0.957 becomes progress 95 and
            // is reported back as 0.95 if the slider is left untouched.
            seekBar.setProgress((int) (emiss * 100));
            // the listener is not attached yet, so keep the initial value for confirm
            mProgress = seekBar.getProgress() / 100.0;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress / 100.0;
                // The label is looked up only after this listener is attached, so the check covers
                // any progress change that arrives before that.
                if (value != null) {
                    value.setText(getString(R.string.lw_emissivity_value) + "：" + mProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        value = findViewById(R.id.value_);
        if(emiss != null) {
            value.setText(getString(R.string.lw_emissivity_value) + "：" + emiss);
        } else {
            // Java turns the double literal 0.00 into the text "0.0" here, so the label reads 0.0
            // rather than 0.00.
            value.setText(getString(R.string.lw_emissivity_value) + "：" + 0.00);
        }


        cancel = findViewById(R.id.cancel_);
        confirm = findViewById(R.id.confirm_);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evenet.onCancel();
                EmissivityDialog.this.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evenet.onConfirm((float) mProgress);
                EmissivityDialog.this.dismiss();
            }
        });
    }

    public interface EmissivityEvenet {
        void onConfirm(Float emissivity);

        void onCancel();
    }

    private String getString(int string) {
        return context.getResources().getString(string);
    }
}
