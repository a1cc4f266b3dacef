package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Detail view of a user by status, as listed by /V1/Domain/User/details.
 */
@JsonRootName(value = "UserView")
public class UserView {
}
