package com.example.aplicatie;

/** The record ProjectDao stores; no screen uses it. */
public class Project {
}
