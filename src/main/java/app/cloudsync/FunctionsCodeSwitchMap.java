package app.cloudsync;

import com.google.firebase.functions.FirebaseFunctionsException;

/** Synthetic class for mapping FirebaseFunctionsException.Code values to an index. */
public abstract class FunctionsCodeSwitchMap {
    /**
     * Indexed by a code's ordinal(); codes never assigned stay 0, so a switch over this array
     * sends them to its default branch.
     */
    public static final int[] $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code = new int[FirebaseFunctionsException.Code.values().length];

    static {
        // Each assignment has its own try so that a constant missing from the runtime
        // FirebaseFunctionsException.Code skips only that entry and class loading still succeeds.
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.INVALID_ARGUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.PERMISSION_DENIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.FAILED_PRECONDITION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.UNAUTHENTICATED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
