/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference
 * (com.google.firebase.database): reads and writes a location of the in-memory tree.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Slash paths, with or without leading and trailing slashes. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.normalize(this.path + "/" + path));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Stores maps, strings, numbers, booleans and beans; null removes the location. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return path.length() == 0 ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
