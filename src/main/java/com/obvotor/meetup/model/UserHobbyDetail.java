/*
 * Serializable bean pairing a UserHobby (basic_info) with a Category (category_info); Java
 * serialization with a non-null field also needs that field's class to be Serializable.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;

public class UserHobbyDetail implements Serializable {

    private UserHobby basic_info;
    private Category category_info;

    public UserHobby getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(UserHobby basic_info) {
        this.basic_info = basic_info;
    }

    public Category getCategory_info() {
        return category_info;
    }

    public void setCategory_info(Category category_info) {
        this.category_info = category_info;
    }
}
