/*
 * Empty type: it declares no fields or methods, so its instances carry no data.
 */
package com.obvotor.meetup.model;

public class SendInboxResponse {
}
