package app.garvarex.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.garvarex.MainActivity;

import kotlinx.coroutines.Job;

/**
 * Mode 0 restarts the search on each edit. Any other mode restarts the call coroutine, but only
 * when contacts permission is granted.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final MainActivity activity;

    public SearchTextWatcher(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        final MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Log.d("MainActivity", "Search text changed");
                Job job;
                // The previous job is cancelled before launching, so only the coroutine for the
                // latest text keeps running.
                if ((job = activity.searchJob) != null) {
                    job.cancel(null);
                }
                activity.searchJob = app.garvarex.coroutines.I_2.C(app.garvarex.coroutines.I_2.e(), null, null, new SearchCoroutine(activity, editable, null), 3);
                return;
            }
            default: {
                // Without permission nothing is launched, and the earlier call job is left
                // running.
                if (activity.checkContactsPermission()) {
                    Job job;
                    if ((job = activity.callJob) != null) {
                        job.cancel(null);
                    }
                    activity.callJob = app.garvarex.coroutines.I_2.C(app.garvarex.coroutines.I_2.e(), null, null, new CallCoroutine(activity, editable, null), 3);
                }
                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
