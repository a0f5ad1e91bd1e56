/*
 * Models a list entry that carries a header title. Equality and the hash code depend on the title
 * alone, so two headers with the same text are equal.
 */
package app.util


class HeaderItem(val title: String) : ListItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HeaderItem) {
            return false
        }
        val header = other
        if (title != header.title) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return StringFormatter.appendAndBuild(StringBuilder("Header(title="), title, ")")
    }
}
