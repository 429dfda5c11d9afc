/*
 * Wraps one releasable resource behind the Cancellable interface, and cancel picks how to release
 * it from the kind fixed at construction: close for an input stream or a Stream, disconnect for a
 * connection, cancel for a coroutine job. Exceptions raised while releasing, including a checked
 * IOException, leave cancel unchanged through rethrow.
 */
package app.garvarex.client;

import o.Cancellable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;
import java.util.stream.Stream;

import kotlinx.coroutines.Job;

public final class CloseableCanceller implements Cancellable {
    // Selects what target is: 0 input stream, 1 connection, 2 job, otherwise a stream
    public final int kind;
    public final Object target;

    public CloseableCanceller(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void cancel() {
        try {
            // Kind and target must agree; a mismatch in any branch throws ClassCastException,
            // which rethrow passes on as is.
            switch (this.kind) {
                case 0:
                    ((InputStream) this.target).close();
                    return;
                case 1:
                    ((HttpURLConnection) this.target).disconnect();
                    return;
                case 2:
                    ((Job) this.target).cancel(new CancellationException("Cancel Session"));
                    return;
                default:
                    ((Stream) this.target).close();
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause; the
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
