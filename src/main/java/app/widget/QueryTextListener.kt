package app.widget

import androidx.appcompat.widget.SearchView

/**
 * A SearchView query listener whose two steps are named for the search screen: a submitted query
 * and a changed one. Both report the event as handled.
 */
interface QueryTextListener : SearchView.OnQueryTextListener {
    fun onSearchSubmit(s: String)

    fun onSearchQueryChanged(s: String)

    override fun onQueryTextSubmit(query: String): Boolean {
        onSearchSubmit(query)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        onSearchQueryChanged(newText)
        return true
    }
}
