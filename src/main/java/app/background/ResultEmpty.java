package app.background;

/**
 * A sign-in result that carries no data: receiving one shows the cloud sync content in place of
 * the sign-in form.
 */
public final class ResultEmpty {
}
