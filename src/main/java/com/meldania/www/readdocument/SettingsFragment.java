/*
 * Dialog with seek bars for reading speed and pitch. When the user lets go of a bar, the value
 * goes to the activity through setSpeed or setPitch. It is also saved through activity.saveSetting
 * under seekBar_readingSpeed or seekBar_pitch. On opening, the same keys are read from a
 * DatabaseHelper to place the bars. setActivity must be called before the view is created, since
 * the activity is the database context and supplies the speed table for the label.
 */
package com.meldania.www.readdocument;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog with seek bars for the reading speed and the pitch.
 */
public class SettingsFragment extends DialogFragment implements View.OnClickListener{

    private Button dismissButton;
    private SettingsHost host;
    private SeekBar readingSpeedBar;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String firstArgument;
    private String secondArgument;
    private TextView readingSpeedLabel;
    private MainActivity activity;
    private DatabaseHelper database;
    private SeekBar pitchBar;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up the bar position in the activity's playback speed table, parses the entry as a
     * float and shows it as a truncated whole percentage. For example, an entry "1.25" gives
     * "125%". A position out of range or an unparsable entry gives an empty string.
     */
    private String formatPercent(int speed) {
        String speedPercent = "";
        try {
            speedPercent = Float.valueOf(Float.valueOf(this.activity.getPlaybackSpeeds()[speed]) * 100).intValue() + "%";
        } catch (Exception e) {}
        return speedPercent;
    }

    private String formatPercent(String speed) {
        return this.formatPercent(Integer.parseInt(speed));
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the DialogAnimation style to the dialog window's transitions.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        getDialog().setTitle(R.string.action_settings);
        database = new DatabaseHelper(this.activity, null, null, 2);
        // get field resources
        readingSpeedBar = view.findViewById(R.id.seekBar_readingSpeed);

        // get field resources
        pitchBar = view.findViewById(R.id.seekBar_pitch);

        readingSpeedLabel = view.findViewById(R.id.textView_readingSpeed);
        dismissButton = view.findViewById(R.id.button_settings_dismiss);
        readingSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // value tracks the latest progress, but only onStopTrackingTouch applies and saves it.
            // Dragging therefore updates just the label, and a setProgress from code saves
            // nothing.
            int value = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.value = progress;
                readingSpeedLabel.setText(formatPercent(value));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.setSpeed(value);
                activity.saveSetting("seekBar_readingSpeed", String.valueOf(value));
            }

        });

        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Like the speed bar, the pitch is applied and saved only when the touch ends; this
            // bar has no label.
            int value = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.value = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.setPitch(value);
                activity.saveSetting("seekBar_pitch", String.valueOf(value));
            }

        });

        dismissButton.setOnClickListener(this);
        setCancelable(true);

        // Listeners are attached before the stored values are applied, so setProgress also updates
        // each listener's value, and the speed label, when the position changes. An empty result,
        // meaning no row or a null value, falls back to position 9. A non-numeric value is printed
        // and leaves the bar where it was.
        try {
            String value = database.getSetting("seekBar_readingSpeed");
            if ( value.equals("")) {
                value = "9";
            }
            readingSpeedBar.setProgress(Integer.parseInt(value));
            readingSpeedLabel.setText(this.formatPercent(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String value = database.getSetting("seekBar_pitch");
            if ( value.equals("")) {
                value = "9";
            }
            pitchBar.setProgress(Integer.parseInt(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Interface with no methods.
     */
    public interface SettingsHost {
    }

}
