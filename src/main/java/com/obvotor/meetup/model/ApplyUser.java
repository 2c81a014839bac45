/*
 * Groups a User with that user's InviteAnswer and AnswerBasicInfo so the three travel together;
 * each is read and replaced through its own getter and setter, and each starts null.
 */
package com.obvotor.meetup.model;

//报名用户
public class ApplyUser {
	
	private User user;
	private InviteAnswer answer;
    private AnswerBasicInfo basic_info;
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public InviteAnswer getAnswer() {
		return answer;
	}
	public void setAnswer(InviteAnswer answer) {
		this.answer = answer;
	}

    public AnswerBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(AnswerBasicInfo basic_info) {
        this.basic_info = basic_info;
    }
}
