package com.ralmelio.iliad.newstandard.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the custom fragments that BaseApplication.getLayoutName(url) maps a detail url to;
 * ViewDialogFragment shows one in place of DetailDialogFragment.
 */
public class CustomDialogFragment extends Fragment {
}
