/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.obvotor.meetup.model;

public class EventInviteData {
}
