/*
 * Declares an empty package-private class with no members at all.
 */
package com.prirovio.kamusarab.fragment;

class PlaceholderOne {
}
