/*
 * Text watcher for the main screen that starts a new coroutine on the main scope after every edit,
 * cancelling the one started by the previous edit. Mode 0 runs a call search, and any other mode
 * runs a contact lookup, but only when contacts permission is granted. The running job is kept in
 * the activity's field, which is the only handle used to cancel it. The two other callbacks do
 * nothing.
 */
package app.garvarex.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.garvarex.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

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
        // Only 0 picks the search branch; every other value, negative ones included, falls to
        // default.
        switch (this.mode) {
            case 0: {
                Log.d("MainActivity", "Search text changed");
                Job job;
                if ((job = activity.getSearchJob()) != null) {
                    // Cancelling first means a result from older text cannot follow the new one,
                    // as long as the cancelled coroutine stops at a suspension point.
                    job.cancel(null);
                }
                // Each call creates a new MainScope, so the job is tied to no shared scope; only
                // the stored field lets the next edit cancel it.
                activity.setSearchJob(BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> CallSearchCoroutineKt.callSearchCoroutine(activity, editable, continuation)));
                return;
            }
            default: {
                // Without permission nothing is launched, and any earlier lookup job is left
                // running.
                if (activity.checkContactsPermission()) {
                    Job job;
                    if ((job = activity.getCallJob()) != null) {
                        job.cancel(null);
                    }
                    activity.setCallJob(BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> ContactLookupCoroutineKt.contactLookupCoroutine(activity, editable, continuation)));
                }
                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
    }
}
