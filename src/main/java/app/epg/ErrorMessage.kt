package app.epg

/**
 * The guide's error state under the name its callers use: it is [ErrorResult], which
 * ProgramGuideFragment shows on its error screen.
 */
typealias ErrorMessage = ErrorResult
