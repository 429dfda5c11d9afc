package calls

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The loaded call history, kept by the activity so it outlives the home screen's view.
 */
class CallsViewModel : ViewModel() {
    val callsLiveData = MutableLiveData<ArrayList<CallEntry>>(ArrayList())
}
