/*
 * An ImageButton that steps through the states given by a list of CheckTableSettingEntity. Each
 * click moves an index forward with wrap-around, sets the background for that entry's RGGStatus
 * and notifies an OnStateChangeListener. A default state sets the first background, and initNumber
 * points the index at the entry matching that default. goBack steps the index back without
 * notifying anyone. It also holds a caller-supplied Pair tag and a scan name.
 */
package com.ralmelio.iliad.newstandard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.entity.CheckTableSettingEntity;
import com.ralmelio.iliad.newstandard.enums.RGGStatus;

import java.util.List;

public class MultimodeButton extends ImageButton {

    private RGGStatus presentState;

    private RGGStatus defaultState;
    /**
     * Index into settings of the current entry; it stays between 0 and maxStateNumb - 1.
     */
    private int numb = 0;

    /**
     * Equal to settings.size() once settings are given.
     */
    private int maxStateNumb = 2;

    public String ScanName;

    private OnStateChangeListener listener;

    private List<CheckTableSettingEntity> settings;

    public Pair<Integer, Integer> tag;

    public MultimodeButton(Context context) {
        super(context);

    }

    /**
     * settings must be non-null; the background is set from the default before the index is
     * aligned to it.
     */
    public MultimodeButton(Context context, RGGStatus defaultState, List<CheckTableSettingEntity> settings, OnStateChangeListener stateChangeListener) {
        super(context);
        this.listener = stateChangeListener;
        this.settings = settings;
        maxStateNumb = settings.size();
        this.defaultState = defaultState;
        changeBackground(defaultState);
        initNumber();
        setOnClick();
    }

    public RGGStatus getPresentState() {
        return presentState;
    }

    /**
     * A null or empty string takes the first setting's value; any other string must be an exact
     * RGGStatus name, or valueOf throws. The index is not realigned here.
     */
    public void setDefaultState(String defaultStateStr) {
        if (TextUtils.isEmpty(defaultStateStr)) {
            defaultState = settings.get(0).value;
            if (defaultState == null) {
                throw new RuntimeException("value of settings first item  is null ");
            }
        } else {
            defaultState = RGGStatus.valueOf(defaultStateStr);
        }
        changeBackground(defaultState);

    }

    public void setDefaultState(RGGStatus status) {
        this.defaultState = status;
        changeBackground(defaultState);
    }


    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setSettings(List<CheckTableSettingEntity> settings) {
        this.settings = settings;
        maxStateNumb = settings.size();
        initNumber();
        setOnClick();
    }

    /**
     * Returns the entry at the index when settings exist, which can differ from presentState after
     * setDefaultState; otherwise it returns defaultState, possibly null.
     */
    public RGGStatus getStateValue() {

        if (settings != null && settings.size() > 0) {
            return settings.get(numb).value;
        }
        if (defaultState != null) {
            return defaultState;
        }
        return null;
    }

    /**
     * The last matching entry wins; with no match the index stays 0.
     */
    private void initNumber() {
        numb = 0;
        for (int i = 0; i < maxStateNumb; i++) {
            if (defaultState == settings.get(i).value) {
                numb = i;
            }

        }

    }

    /**
     * Values other than Gray, Green and Red leave the background unchanged, but presentState is
     * still updated.
     */
    private void changeBackground(RGGStatus state) {

        if (state == RGGStatus.Gray) {
            setBackgroundResource(R.drawable.img_has_nothing);
        } else if (state == RGGStatus.Green) {
            setBackgroundResource(R.drawable.img_has_true);
        } else if (state == RGGStatus.Red) {
            setBackgroundResource(R.drawable.img_has_false);

        }
        presentState = state;

    }

    /**
     * Each call installs a new click listener in place of the old one. For example, with 3
     * settings a click at index 2 wraps to 0.
     */
    public void setOnClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (maxStateNumb - 1 > numb) {
                    numb++;
                } else {
                    numb = 0;
                }

                CheckTableSettingEntity setting = settings.get(numb);
                changeBackground(setting.value);

                if (listener != null) {
                    listener.onStateChanged(setting, MultimodeButton.this);
                }
            }

        });
    }

    /**
     * 按钮返回上一个状态
     */
    public void goBack() {
        // With 3 settings, index 0 goes back to 2; the listener is not notified.
        if (numb == 0) {
            numb = maxStateNumb - 1;
        } else {
            numb--;
        }
        CheckTableSettingEntity setting = settings.get(numb);
        changeBackground(setting.value);

    }

    public Pair<Integer, Integer> getPair() {
        return tag;
    }

    public void setPair(Pair<Integer, Integer> pair) {
        this.tag = pair;
    }

    public String getScanName() {
        return ScanName;
    }

    public void setScanName(String scanName) {
        ScanName = scanName;
    }

    public static interface OnStateChangeListener {
        void onStateChanged(CheckTableSettingEntity setting, MultimodeButton button);
    }
}
