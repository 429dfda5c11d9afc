/*
 * Receives word suggestions and turns them into smart reply chips. The public constructors differ
 * only in argument order: text, activity, set makes kind 1 for the first pass, and text, set,
 * activity makes kind 0 for the follow-up. Kind 1 may pick the word at the cursor and search it
 * with a kind 0 callback that shares the same set. That callback then shows everything gathered,
 * and otherwise kind 1 shows its own suggestions.
 */
package call

import android.util.Log
import app.garvarex.ui.call.CallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SuggestionCallback private constructor(private val kind: Int, private val text: String, private val activity: CallActivity, private val set: LinkedHashSet<String>) : (Collection<String>) -> Unit {

    constructor(text: String, activity: CallActivity, set: LinkedHashSet<String>) : this(1, text, activity, set)

    constructor(text: String, set: LinkedHashSet<String>, activity: CallActivity) : this(0, text, activity, set)

    override fun invoke(e: Collection<String>) {
        when (this.kind) {
            0 -> {
                val suggestions  = e.toList();
                Log.w("CallActivity", "suggestions for $text $suggestions");
                // The set is a LinkedHashSet shared with the kind 1 pass, so duplicates are
                // dropped and the first-pass suggestions stay in front.
                set.addAll(suggestions)
                CallActivity.updateSmartReplies(activity, set.toList())
            }
            else -> {
                val suggestions = e.toList();
                Log.w("CallActivity", "suggestions for $text $suggestions");
                // Only two or fewer results, from text with more than one word, start the search
                // for the word at the cursor.
                if (suggestions.size <= 2) {
                    // Suggest if we have more than one word
                    if (text.trim().split(" ").size > 1) {
                        // Get active word and suggest it
                        val selectedEditText = activity.binding.input.inputEditText;
                        val selectionStart = selectedEditText.selectionStart;
                        var i = 0;
                        // Starts at 0 so a scan that stops on the first word still leaves a valid
                        // start.
                        activity.pendingCount = 0;
                        val editText = selectedEditText.text.toString()
                        var selectedWord: String? = null;
                        var previousWord: String? = null;
                        // For example, with "hi there you" and the cursor at 5, "hi" sets
                        // pendingCount 0 and i 3. Then "there" sets pendingCount 3 and i 9, which
                        // is past 5, so "there" is selected and pendingCount 3 is where a chip tap
                        // starts replacing.
                        for (word in (editText).split(" ".toRegex()).toTypedArray()) {
                            // With "hi " and the cursor at 3, "hi" sets i to 3, which is not past
                            // 3. The empty last piece then selects "hi" and leaves pendingCount at
                            // 0.
                            if (word.isEmpty()) {
                                // An empty word ends the scan at the word before it
                                selectedWord = previousWord;
                                break;
                            }
                            activity.pendingCount = i;
                            i += word.length + 1; // Plus space
                            if (i > selectionStart) {
                                selectedWord = word;
                                break;
                            }
                            previousWord = word;
                        }
                        Log.i("CallActivity", "Selected word is: " + selectedWord)
                        // Input that starts with a space yields an empty first piece and no word,
                        // so the first-pass suggestions are shown below.
                        if (selectedWord != null) {
                            set.addAll(suggestions)
                            activity.app.suggestionManager.search(
                                selectedWord,
                                SuggestionCallback(
                                    selectedWord, set, activity
                                )
                            )
                            // Shows nothing yet, because the kind 0 callback shows the merged set
                            // when the search answers.
                            return
                        }
                    }
                }
                // Otherwise (more than two suggestions, one word, or no word found) the first
                // suggestions are shown directly on the main thread.
                MainScope().launch(
                    Dispatchers.Main,
                    block = ShowSmartRepliesCoroutine(activity, suggestions, null) as suspend CoroutineScope.() -> Unit
                )
            }
        }
    }
}
