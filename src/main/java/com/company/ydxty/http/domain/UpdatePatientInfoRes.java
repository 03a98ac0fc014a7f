/*
 * Response type with no members beyond those inherited from BaseRes.
 */
package com.company.ydxty.http.domain;

public class UpdatePatientInfoRes extends BaseRes {

}
