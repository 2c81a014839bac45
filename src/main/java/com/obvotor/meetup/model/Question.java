/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.obvotor.meetup.model;

public class Question {
}
