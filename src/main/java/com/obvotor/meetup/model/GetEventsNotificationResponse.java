/*
 * Notification payload holding a list of user events and a list of invites, plus totals stored
 * exactly as set, and getEventInviteList, which merges the two lists into EventInviteItem rows.
 * Before merging, initNumber recounts both lists into the cur_ fields, treating a null list as
 * empty, so the merge follows the real list sizes and not the stored totals. The merged list
 * starts with an invite whenever at least one invite exists.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetEventsNotificationResponse implements Serializable{
	
    private int count;
	private List<UserEventDetail> user_events;
    private List<InviteResponse> user_invites;
    /**
     * count, event_count and invite_count hold whatever was set and are never read by the merge.
     */
    private int event_count;
    private int invite_count;

    private int cur_count;
    private int cur_event_count;
    private int cur_invite_count;


    /**
     * Derives the cur_ counts from the current lists, a null list counting as zero; for example, 2
     * events and 3 invites give cur_count 5. The merge loop reads only these counts.
     */
    private void initNumber() {
        this.cur_event_count = user_events == null ? 0 : user_events
                .size();
        this.cur_invite_count = user_invites == null ? 0 : user_invites
                .size();
        this.cur_count = cur_event_count + cur_invite_count;
    }

    // 邀请与活动交替合并成一个列表,其中一方用完后追加另一方剩余的项
    public List<EventInviteItem> getEventInviteList() {

        // Recounts on every call, so lists replaced through the setters since the last call are
        // measured afresh.
        initNumber();

        List<EventInviteItem> items = new ArrayList<EventInviteItem>();

        int event_pointer = 0;
        int invite_pointer = 0;

        // Even positions are invite turns and odd positions are event turns. For example, 2 events
        // and 4 invites yield I0, E0, I1, E1, I2; at position 5 the events are used up, so I3 is
        // appended and the list of 6 is returned.
        for (int position = 0; position < cur_count; position++) {
            if (position % 2 == 0) { // it's invite turn

                // Invites are used up, so every remaining event is appended in order and the
                // method returns at once; the outer loop never resumes.
                if (invite_pointer >= cur_invite_count) {

                    // cur_event_pointer advances together with event_pointer and picks the next
                    // event; the sum check returns as soon as every item from both lists has been
                    // placed.
                    int cur_event_pointer = event_pointer;

                    for (; event_pointer < cur_event_count; event_pointer++) {

                        //                   设置涌入数据

                        EventInviteItem item = new EventInviteItem();
                        item.setIsEvent(true);
                        item.setDetail(user_events.get(cur_event_pointer));

                        cur_event_pointer += 1;
                        items.add(item); //涌入 数据

                        if (cur_event_pointer + invite_pointer == cur_count) {
                            return items;
                        }
                    }

                    return items;
                }
                EventInviteItem item = new EventInviteItem();
                item.setIsEvent(false);
                item.setInvite(user_invites
                            .get(invite_pointer));
                invite_pointer += 1;
                items.add(item);
                if (event_pointer + invite_pointer == cur_count) {
                    return items;
                }
            } else {
                // it's event turn
                if (event_pointer >= cur_event_count) {
                    // Events are used up on an event turn: this mirrors the invite case, appending
                    // every remaining invite in order and then returning.
                    int cur_invite_pointer = invite_pointer;
                    for (; invite_pointer < cur_invite_count; invite_pointer++) {

//                   设置邀请数据
                        EventInviteItem item = new EventInviteItem();
                        item.setIsEvent(false);
                        item.setInvite(user_invites
                                .get(cur_invite_pointer));

                        cur_invite_pointer += 1;
                        items.add(item);
                        if (event_pointer + cur_invite_pointer == cur_count) {
                            return items;
                        }
                    }
                    return items;
                }

                EventInviteItem item = new EventInviteItem();
                item.setIsEvent(true);
                item.setDetail(user_events.get(event_pointer));
                event_pointer += 1;
                items.add(item);
                if (event_pointer + invite_pointer == cur_count) {
                    return items;
                }
            }
        }

        // Reached only when cur_count is zero, so the result is an empty list; every non-empty
        // case returns inside the loop.
        return items;
    }

    public int getEvent_count() {
        return event_count;
    }

    public void setEvent_count(int event_count) {
        this.event_count = event_count;
    }

    public int getInvite_count() {
        return invite_count;
    }

    public void setInvite_count(int invite_count) {
        this.invite_count = invite_count;
    }

    public List<InviteResponse> getUser_invites() {
        return user_invites;
    }

    public void setUser_invites(List<InviteResponse> user_invites) {
        this.user_invites = user_invites;
    }

    public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<UserEventDetail> getUser_events() {
		return user_events;
	}
	public void setUser_events(List<UserEventDetail> user_events) {
		this.user_events = user_events;
	}
}
