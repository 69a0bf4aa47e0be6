package com.ralmelio.iliad.newstandard.fragment;

/** DetailDialogFragment for the offline copy of a detail, shown when the server cannot be reached. */
public class OfflineDetailDialogFragment extends DetailDialogFragment {
}
