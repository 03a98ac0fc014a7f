/*
 * Adds nothing to BaseRes; it only gives this response a type of its own.
 */
package com.company.ydxty.http.domain;

public class VersionRes extends BaseRes {

}
