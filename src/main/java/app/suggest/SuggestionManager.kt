/*
 * Holds the suggestion state that IndexBuilder fills and SuggestionLoader reads: the seed terms,
 * the duplicate-check list, the trie, the index and the engine. search runs one loader at a time
 * on the IO dispatcher and cancels the previous job first, so an earlier loader still inside its
 * 500 ms delay never calls back. loadTerms starts a fetch only when a Firebase user is signed in,
 * passing the user's ID-token task to AccountRequestCallback together with a TermsLoadedListener;
 * with no user it does nothing. Until a build runs, trie and engine are null, and a non-empty
 * query yields an empty set.
 */
package app.suggest

import app.garvarex.R
import app.garvarex.VoypApplication
import catalog.LocaleCatalog
import app.garvarex.client.AccountRequestCallback
import com.google.firebase.auth.FirebaseAuth
import com.miguelfonseca.completely.AutocompleteEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import listeners.TermsLoadedListener
import search.SearchEntry

class SuggestionManager(val app: VoypApplication) {

    /**
     * These are appended to the term list on every IndexBuilder build.
     */
    val seedTerms = ArrayList<String>()
    /**
     * Owned by IndexBuilder, which clears it at the start of each build and uses it to keep each
     * text in the engine only once.
     */
    val addedTerms = ArrayList<String>()
    var trie: LocaleCatalog? = null
    var index: LocaleCatalog? = null
    var engine: AutocompleteEngine<SearchEntry>? = null
    /**
     * The only loader job kept, so that the next search can cancel it.
     */
    var job: Job? = null

    init {
        seedTerms += app.getString(R.string.sample_term_a)
        seedTerms += app.getString(R.string.sample_term_b)
        seedTerms += app.getString(R.string.sample_term_c)
        seedTerms += app.getString(R.string.sample_term_d)
        seedTerms += app.getString(R.string.sample_term_e)
        seedTerms += app.getString(R.string.sample_term_f)
        seedTerms += app.getString(R.string.sample_term_g)
        seedTerms += app.getString(R.string.sample_term_h)
        seedTerms += app.getString(R.string.sample_term_i)
        seedTerms += app.getString(R.string.sample_term_j)
        seedTerms += app.getString(R.string.sample_term_k)
        seedTerms += app.getString(R.string.sample_term_l)
        seedTerms += app.getString(R.string.sample_term_m)
        seedTerms += app.getString(R.string.sample_term_n)
        seedTerms += app.getString(R.string.sample_term_o)
        seedTerms += app.getString(R.string.sample_term_p)
        seedTerms += app.getString(R.string.sample_term_q)
        seedTerms += app.getString(R.string.sample_term_r)
        seedTerms += app.getString(R.string.sample_term_s)
        seedTerms += app.getString(R.string.sample_term_t)
        seedTerms += app.getString(R.string.sample_term_u)
        seedTerms += app.getString(R.string.sample_term_v)
        seedTerms += app.getString(R.string.sample_term_w)
        seedTerms += app.getString(R.string.sample_term_x)
        seedTerms += app.getString(R.string.sample_term_y)
        seedTerms += app.getString(R.string.sample_term_z)
        seedTerms += app.getString(R.string.sample_term_x)
        seedTerms += app.getString(R.string.sample_term_aa)
        seedTerms += app.getString(R.string.sample_term_ab)
        seedTerms += app.getString(R.string.sample_term_ac)
    }

    fun search(query: String, callback: (Collection<String>) -> Unit) {
        // Cancellation only stops a loader at a suspension point; a loader already past its delay
        // still runs to the end.
        job?.cancel()
        job = MainScope().launch(Dispatchers.IO) {
            SuggestionLoader(this@SuggestionManager, query, callback).load()
        }
    }

    /** Loads the terms again, as after a sign-in that ends an earlier unauthorized load. */
    fun reloadTerms() = loadTerms()

    fun loadTerms() {
        val repository = app.voypClient
        val listener = TermsLoadedListener(this, 17)
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            // Passing false reuses the cached ID token unless it has expired; if getIdToken
            // returns null, no listener is attached and no load begins.
            currentUser.getIdToken(false)?.addOnCompleteListener(AccountRequestCallback(repository, listener, 4))
        }
    }

}
