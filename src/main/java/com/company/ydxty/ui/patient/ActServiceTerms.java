/*
 * Declares an empty ActServiceTerms class with no members or behaviour.
 */
package com.company.ydxty.ui.patient;

public class ActServiceTerms 
{
}
