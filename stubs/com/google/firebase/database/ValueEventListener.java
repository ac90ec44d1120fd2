// Stand-in for Firebase Realtime Database's ValueEventListener: called on the main Looper with a
// snapshot of the data at the listened path.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
