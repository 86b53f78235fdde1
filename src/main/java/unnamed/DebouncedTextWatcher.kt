package unnamed

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Hands a box's text to onQuery once the user has stopped typing for delayMs; the same text twice in a row is
 * handed once. The holders keep the pending job and the last text handed on.
 */
class DebouncedTextWatcher(
    private val jobHolder: Ref.ObjectRef<Job>,
    private val lastQuery: Ref.ObjectRef<String>,
    private val scope: CoroutineScope,
    private val delayMs: Long,
    private val onQuery: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString() ?: ""
        if (query == lastQuery.element) return
        lastQuery.element = query
        jobHolder.element?.cancel()
        jobHolder.element = scope.launch {
            delay(delayMs)
            onQuery(query)
        }
    }
}
