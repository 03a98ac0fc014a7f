/*
 * Empty class with no fields or methods.
 */
package com.company.ydxty.model;

public class User {

}
