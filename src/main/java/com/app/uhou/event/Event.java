/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.app.uhou.event;

public class Event {

}
