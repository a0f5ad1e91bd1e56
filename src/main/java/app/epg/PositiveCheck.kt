package app.epg

// Extension function to check if the value is > 0
fun Int?.isPositive(): Boolean {
    // Null and zero both give false; 5 gives true.
    return this != null && this > 0
}
