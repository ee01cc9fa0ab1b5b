/*
 * Carries one user's id, username, email and admin flag; the constructor copies its four arguments
 * straight into the public fields.
 */
package com.example.aplicatie;

/**
 * Plain holder for one user's fields, all public and mutable.
 */
public class UserDTO {
    public int     id;
    public String  username;
    public String  email;
    public boolean is_admin;

    public UserDTO(int id, String username, String email,  boolean is_admin) {
        this.id = id;
        this.username = username;
        this.email    = email;
        this.is_admin = is_admin;
    }
}
