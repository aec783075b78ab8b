/*
 * Declares a package-private class with no fields, methods or explicit constructors.
 */
package com.prirovio.kamusarab.fragment;

class EmptyStubFour {
}
