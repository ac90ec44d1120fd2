// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (the old constructor and populateViewHolder): lists
// a query's children through a value listener, one row per child, bound as the model class.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final Query query;
    private final ValueEventListener listener;
    private List<DataSnapshot> snapshots = new ArrayList<>();

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        this.query = ref;
        // Each change rereads every child and calls notifyDataSetChanged here, whereas FirebaseUI
        // keeps its list through child events and notifies per item.
        this.listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<DataSnapshot> children = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) children.add(child);
                snapshots = children;
                notifyDataSetChanged();
            }

            // A cancelled query is dropped silently here; FirebaseUI's adapter passes it on to its
            // own onCancelled.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    // Stops listening to the query: the rows stay as they are.
    public void cleanup() {
        query.removeEventListener(listener);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    // The holder class needs a public constructor taking the row's View.
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(viewHolderClass.getName() + " needs a public (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, snapshots.get(position).getValue(modelClass), position);
    }
}
