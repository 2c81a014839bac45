/*
 * Serializable pair of a LuckyBasicInfo and a UserDrawInfo; both member types must also be
 * serializable for an instance to be written by Java serialization.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;

public class LuckyDraw implements Serializable {
    private LuckyBasicInfo basic_info;
    private UserDrawInfo user_draw_info;

    public LuckyBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(LuckyBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public UserDrawInfo getUser_draw_info() {
        return user_draw_info;
    }

    public void setUser_draw_info(UserDrawInfo user_draw_info) {
        this.user_draw_info = user_draw_info;
    }
}
