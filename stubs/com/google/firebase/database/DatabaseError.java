// Stand-in for firebase-database's DatabaseError (not served). The in-process database never
// cancels a listener, so none is made; listeners still name the type.
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
