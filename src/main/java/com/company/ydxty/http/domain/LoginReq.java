/*
 * Login request that adds no members to the fields inherited from BaseReq.
 */
package com.company.ydxty.http.domain;

public class LoginReq extends BaseReq{

}
