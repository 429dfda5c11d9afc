/*
 * Implements many single-method callback interfaces in one class, so that one instance stands in
 * for a preference listener, a navigation listener, a future resolver or a commons-io functional
 * object. Each override casts `target` and `argument` to the types it needs and hands them to a
 * private helper or to app objects. Only `get()` reads `opcode`. A preference change records a new
 * language on the edited item, starts a voice fetch and, when a stored message and an AI service
 * exist, starts a translation.
 */
package app.garvarex.callbacks

import android.view.MenuItem
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.customview.widget.Openable
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.util.getStringPref
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.nio.file.Path
import java.time.chrono.ChronoZonedDateTime
import java.util.concurrent.CancellationException
import java.util.function.Supplier
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.AbstractFileFilter
import org.apache.commons.io.filefilter.AgeFileFilter
import org.apache.commons.io.filefilter.EmptyFileFilter
import org.apache.commons.io.filefilter.HiddenFileFilter
import org.apache.commons.io.filefilter.SizeFileFilter
import org.apache.commons.io.function.IOBiConsumer
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.io.function.IOTriConsumer
import org.apache.commons.io.function.IOTriFunction

/**
 * Build each instance with a `target` and an `argument` that fit the interface it will be used as.
 * A wrong type only fails with ClassCastException when the callback fires, not at construction.
 */
class CallbackAdapter(
    val opcode: Int,
    val target: Any?,
    val argument: Any?,
) : Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    CallbackToFutureAdapter.Resolver<Any?>,
    IOSupplier<Any?>,
    IOBiConsumer<Any?, Any?>,
    IOTriConsumer<Any?, Any?, Any?>,
    IOTriFunction<Any?, Any?, Any?, Any?> {

    /**
     * Every path returns true, so the preference always keeps the new value. A value that is not a
     * String returns before any state changes.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val self = target as IncomingCallMenuItemFragment
        val itemPreference = argument as EditTextPreference
        val newLanguage = newValue as? String ?: return true

        self.originalItem.language = newLanguage
        // The item's language is set and the sender is marked dirty before the asynchronous voice
        // fetch. VoiceSettingsLambda opcode 0 then fills the voice list for that language.
        self.app.menuSender.hasPendingChanges = true

        self.app.callManager.fetchVoicesForLanguage(newLanguage, VoiceSettingsLambda(self, 0))

        // Pass the stored message and the new language to the AI service
        val messageText = self.activity?.getStringPref("item_message", null)
        // A missing stored message or a null aiService ends the method here. The voice fetch above
        // has already started by then.
        if (messageText == null) return true

        val ai = self.app.aiService ?: return true
        // The message translated into the new language replaces the stored one (LambdaDispatcher 0).
        ai.translateText(messageText, newLanguage, LambdaDispatcher(0, self, itemPreference))

        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val self = target as IncomingCallMenuFragment
        val item = argument as IncomingCallMenuItem

        self.openItemEditor(item)
        return true
    }

    /**
     * Ignores the opcode; the target must always be a Deferred, while the argument is passed through
     * uncast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // The returned `argument` is the Resolver's tag, passed back unchanged.
        return completeWith(
            target as Deferred<Any?>,
            argument,
            completer
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? {
        // Opcode 15 checks the file's modification time against the date. Opcodes 16 to 19 return
        // the verdict of a file filter on the path. Opcode 21 composes with an IOSupplier. Any
        // other opcode, including 20, treats the argument as a java.util.function.Supplier.
        return when (opcode) {
            15 -> FileUtils.isFileNewer(
                target as File,
                argument as ChronoZonedDateTime<*>
            )

            // acceptPath passes null attributes, so the filter gets only the path.
            16 -> acceptPath(
                target as AgeFileFilter,
                argument as Path
            )

            17 -> acceptPath(
                target as EmptyFileFilter,
                argument as Path
            )

            18 -> acceptPath(
                target as HiddenFileFilter,
                argument as Path
            )

            19 -> acceptPath(
                target as SizeFileFilter,
                argument as Path
            )

            // compose calls the supplier first and feeds its result to the function. For example,
            // a supplier that yields 3 with a function that adds 1 returns 4.
            21 -> composeGet(
                target as IOFunction<Any?, Any?>,
                argument as IOSupplier<Any?>
            )

            else -> composeGet(
                target as IOFunction<Any?, Any?>,
                argument as Supplier<Any?>
            )
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return navigate(
            target as NavController,
            argument as NavigationView,
            item
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(first: Any?, second: Any?) {
        andThenAccept(
            target as IOBiConsumer<Any?, Any?>,
            argument as IOBiConsumer<Any?, Any?>,
            first,
            second
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(first: Any?, second: Any?, third: Any?) {
        andThenAccept(
            target as IOTriConsumer<Any?, Any?, Any?>,
            argument as IOTriConsumer<Any?, Any?, Any?>,
            first,
            second,
            third
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any?, second: Any?, third: Any?): Any? {
        return andThenApply(
            target as IOTriFunction<Any?, Any?, Any?, Any?>,
            argument as IOFunction<Any?, Any?>,
            first,
            second,
            third
        )
    }

    // The IOQuadFunction case (commons-io's andThen lambda) can't share a class with
    // IOTriFunction: both declare andThen(IOFunction) with different return types.

    // The library lambdas above, through the public members they stand for.

    /** Navigation UI's NavigationView listener: navigate, then close an Openable parent. */
    private fun navigate(navController: NavController, navigationView: NavigationView, item: MenuItem): Boolean {
        // onNavDestinationSelected returns false when the item matches no destination. In that
        // case the parent stays open and false goes back to the NavigationView.
        val handled = NavigationUI.onNavDestinationSelected(item, navController)
        // The close only happens when the view's direct parent implements Openable, such as a
        // DrawerLayout.
        if (handled) (navigationView.parent as? Openable)?.close()
        return handled
    }

    /** The privacy sandbox's Deferred.asListenableFuture: the completer follows the Deferred. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun completeWith(deferred: Deferred<Any?>, tag: Any?, completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // A null cause means the Deferred completed normally, so getCompleted cannot throw here.
        // Cancellation maps to a cancelled future, and any other failure maps to an exception.
        deferred.invokeOnCompletion { cause ->
            when (cause) {
                null -> completer.set(deferred.getCompleted())
                is CancellationException -> completer.setCancelled()
                else -> completer.setException(cause)
            }
        }
        return tag
    }

    private fun acceptPath(filter: AbstractFileFilter, path: Path): Any? = filter.accept(path, null)

    private fun composeGet(function: IOFunction<Any?, Any?>, supplier: IOSupplier<Any?>): Any? = function.compose(supplier).get()

    /**
     * This overload exists because IOFunction.compose takes IOSupplier and Supplier as separate
     * overloads.
     */
    private fun composeGet(function: IOFunction<Any?, Any?>, supplier: Supplier<Any?>): Any? = function.compose(supplier).get()

    private fun andThenAccept(consumer: IOBiConsumer<Any?, Any?>, after: IOBiConsumer<Any?, Any?>, first: Any?, second: Any?) =
        consumer.andThen(after).accept(first, second)

    private fun andThenAccept(consumer: IOTriConsumer<Any?, Any?, Any?>, after: IOTriConsumer<Any?, Any?, Any?>, first: Any?, second: Any?, third: Any?) =
        consumer.andThen(after).accept(first, second, third)

    private fun andThenApply(function: IOTriFunction<Any?, Any?, Any?, Any?>, after: IOFunction<Any?, Any?>, first: Any?, second: Any?, third: Any?): Any? =
        function.andThen(after).apply(first, second, third)
}
