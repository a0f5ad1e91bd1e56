package app.cloudsync;

import com.google.firebase.functions.FirebaseFunctionsException;

/** Synthetic class for mapping FirebaseFunctionsException.Code values to an index. */
public abstract class FunctionsErrorSwitchMap {
    /**
     * Same scheme as FunctionsCodeSwitchMap but with its own numbering, so the two arrays' values
     * must not be mixed.
     */
    public static final int[] $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code = new int[FirebaseFunctionsException.Code.values().length];

    static {
        // A separate try per constant keeps one missing code from blocking the others.
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.INVALID_ARGUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.FAILED_PRECONDITION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.PERMISSION_DENIED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.UNAUTHENTICATED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
