package com.obvotor.meetup.model;

/** The basic_info of a UserProfile: the user's public fields, as in User. */
public class UserProfileBasicInfo extends User {
}
