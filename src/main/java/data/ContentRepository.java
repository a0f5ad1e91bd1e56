package data;

/** The repository slot that FilmsActivity declares (`contentRepository`); the screen creates none and calls no member of it. */
public final class ContentRepository {
}
