/*
 * Declares an empty class with no fields or methods.
 */
package com.ralviza.chat.core.venue;

class VenueHolder {
}
