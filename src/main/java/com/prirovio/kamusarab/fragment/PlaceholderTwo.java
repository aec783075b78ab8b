/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.prirovio.kamusarab.fragment;

class PlaceholderTwo {
}
