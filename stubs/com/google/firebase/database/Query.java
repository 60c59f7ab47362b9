/*
 * Stand-in for the Firebase Realtime Database client's Query (com.google.firebase.database): a
 * location of the in-memory tree that FirebaseDatabase keeps, to listen on.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Called with the location's value now and again after every change at or below it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(getRef(), listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(getRef(), listener, null, true);
    }

    /** Called for each child now, in key order, and for each later addition, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(getRef(), null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.stopListening(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
