/*
 * Declares storage operations for Project: insert one, read all as a list, delete one.
 */
package com.example.aplicatie;

import java.util.List;

public interface ProjectDao {
    void insert(Project project);

    List<Project> getAll();

    void delete(Project project);
}
