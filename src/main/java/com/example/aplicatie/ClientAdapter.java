/*
 * Shows each user's name and email as a list row and reports a tapped row's user to the listener
 * given at construction. Rows read users by position on every bind, so the list must not change
 * without a notify call.
 */
package com.example.aplicatie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lista clienților din dialogul de impersonare. The list is the caller's own, which fetchUsers
 * refills before notifying, so it is kept by reference.
 */
public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> {

    public interface OnClientClickListener {
        void onClientClick(UserDTO user);
    }

    private final List<UserDTO> users;
    private final OnClientClickListener listener;

    public ClientAdapter(List<UserDTO> users, OnClientClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserDTO user = users.get(position);
        holder.txtUsername.setText(user.username);
        holder.txtEmail.setText(user.email);
        // The click reports the UserDTO captured at bind time; a row rebound after a notify
        // reports its new user.
        holder.itemView.setOnClickListener(v -> listener.onClientClick(user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up both text views once per inflated row, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtUsername, txtEmail;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUsername = itemView.findViewById(R.id.txtUsername);
            txtEmail = itemView.findViewById(R.id.txtEmail);
        }
    }
}
